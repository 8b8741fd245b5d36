/*
 * onCreateView inflates the layout and makes this fragment the click listener for both rows, and
 * onClick routes by view id, letting a guest open the activities page but not the feedback screen.
 */
package com.torsavo.boanjie.interact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.util.ToastUtil;

/**
 * Interact tab: one row to the activities page and one to the feedback screen.
 */
public class InteractFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interact, container, false);
        view.findViewById(R.id.ll_interact_wonderful).setOnClickListener(this);
        view.findViewById(R.id.ll_interact_feedback).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_interact_wonderful:
                //精彩活动
                startActivity(new Intent(context, WonderfulActivity.class));
                break;
            case R.id.ll_interact_feedback:
                //意见反馈
                if (App.userInfo == null) {
                    ToastUtil.show(R.string.please_login_first);
                    break;
                }
                startActivity(new Intent(context, AdviceFeedbackActivity.class));
                break;
            // Any other view id does nothing.
            default:
        }
    }
}
