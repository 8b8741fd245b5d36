/*
 * Keeps the context and host activity from attachment and forwards loading-dialog requests to the
 * host; those requests do nothing when the host is not a BaseActivity or before onAttach has run.
 */
package com.torsavo.boanjie.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.torsavo.boanjie.base.activity.BaseActivity;

public class BaseFragment extends Fragment {

    protected Context context;
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    public void showLoading(String message) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(message);
        }
    }

    public void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }
}
