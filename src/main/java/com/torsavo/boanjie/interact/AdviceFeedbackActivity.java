/*
 * Lets the signed-in user type a suggestion and posts it as JSON with their mobile phone from
 * App.userInfo, the text and a fixed feedback type. initView sets up the counted input and makes
 * this activity the commit button's click listener. commitFeedback validates the text, shows
 * progress and posts it. The callback decodes the reply into AdviceFeedbackBean to choose which
 * toast to show.
 */
package com.torsavo.boanjie.interact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.LogUtil;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.AdviceFeedbackBean;
import com.torsavo.boanjie.widget.FJEditTextCount;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counted text field built in initView; commitFeedback reads it, so it must be set before any
     * click can arrive.
     */
    private FJEditTextCount feedbackInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advice_feedback;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleText(R.string.advice_feedback);

        feedbackInput = (FJEditTextCount) findViewById(R.id.et_count);
        // The input accepts at most 180 characters, has a minimum height of 100 and shows its
        // counter in the PERCENTAGE style; apply() commits the chained settings.
        feedbackInput.setEtHint(getString(R.string.please_fill_your_question_or_suggestion))
                .setEtMaxLength(180)
                .setEtMinHeight(100)
                .setCountType(FJEditTextCount.PERCENTAGE)
                .apply();
        Button commit = (Button) findViewById(R.id.bt_commit);
        commit.setOnClickListener(this);
    }


    private void commitFeedback() {
        // Trimming here only feeds the emptiness check, so input made only of spaces has length 0
        // and is rejected with a toast before any progress is shown or any request is sent.
        String content = feedbackInput.getText().trim();
        if (content.length() < 1) {
            ToastUtil.show(R.string.please_input_your_good_advice);
            return;
        }

        // The progress indicator is shown before posting. Both onSuccess and onFailure hide it, so
        // it never stays up after the call finishes.
        showLoading(R.string.progress_in_commit);
        // A JSONException from put is only printed, and the request is still sent with whatever
        // fields were added before it.
        JSONObject object = new JSONObject();
        try {
            object.put("mobilePhone", App.userInfo.getMobilePhone());
            // The body takes the text as typed, read again from the field rather than from the
            // trimmed copy used for validation.
            object.put("content", feedbackInput.getText());
            object.put("feedBackType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(this, object.toString(), "https://m.finance-app.example/rs/feedBack/create",
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.log(e.toString());
                        hideLoading();
                    }

                    // Hides progress first. An empty reply or a null parse result then ends with
                    // no toast; otherwise a false isSuccess shows the server's status message and
                    // true shows the success string.
                    public void handleResponse(String responseString) {
                        hideLoading();
                        if (!TextUtils.isEmpty(responseString)) {
                            AdviceFeedbackBean mStandardBean = new Gson().fromJson(responseString, AdviceFeedbackBean.class);
                            if (mStandardBean != null) {
                                if (!mStandardBean.isSuccess()) {
                                    ToastUtil.show(mStandardBean.getResponseStatus().getMessage());
                                } else {
                                    ToastUtil.show(R.string.commit_success);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the commit button registers this listener, so every click handled here means
        // submit.
        commitFeedback();
    }
}
