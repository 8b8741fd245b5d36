/*
 * onCreate builds the content view, with or without the shared title bar, then runs the subclass
 * hooks in a fixed order; onResume and onPause tie the logout receiver to the time the screen is
 * in front; one reusable progress dialog serves showLoading and hideLoading for the whole screen,
 * including callers reached through BaseFragment.
 */
package com.torsavo.boanjie.base.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.util.PrefsStore;

/**
 * Lays out the screen under an optional title bar and calls the set-up hooks of its subclasses:
 * intent and state values first, then views and listeners, then data loading. The activity in
 * front receives the logout broadcast.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String ACTION_LOGOUT = "com.boanjie.dialog";

    private TextView titleView;
    private ImageView backView;
    private ProgressDialog progressDialog;

    /**
     * Reacts only to LOGOUT_TYPE 1: clears the user and the saved account preferences, asks
     * HomeActivity for its first tab, and brings the existing HomeActivity forward, CLEAR_TOP
     * finishing every activity above it and SINGLE_TOP reusing it instead of making a new one. The
     * receiving screen then finishes itself unless it is HomeActivity.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("LOGOUT_TYPE", 0) == 1) {
                App.userInfo = null;
                new PrefsStore("account_info").clear();
                App.switchToFirstTab = true;
                Intent home = new Intent(BaseActivity.this, HomeActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(home);
                if (!(BaseActivity.this instanceof HomeActivity)) {
                    finish();
                }
            }
        }
    };

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so a subclass can change the window before the content
        // exists.
        setupStatusBar();
        if (isTitleBarVisible()) {
            // The title bar sits at the top of a vertical LinearLayout and the subclass layout is
            // inflated beneath it; titleView and backView are only set on this path, so the title
            // setters do nothing otherwise.
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            View titleBar = getLayoutInflater().inflate(R.layout.layout_title_bar, root, false);
            root.addView(titleBar);
            getLayoutInflater().inflate(getLayoutId(), root, true);
            setContentView(root);
            titleView = titleBar.findViewById(R.id.tv_title);
            backView = titleBar.findViewById(R.id.iv_back);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            setContentView(getLayoutId());
        }
        // The hooks run in this order and only once, so initView can rely on values that
        // initState, onPrepare and initData have set.
        initState(savedInstanceState);
        onPrepare();
        initData();
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so only the screen in front handles each logout
        // broadcast.
        registerReceiver(logoutReceiver, new IntentFilter(ACTION_LOGOUT));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing so it does not outlive the activity's window.
        hideLoading();
        super.onDestroy();
    }

    protected boolean isTitleBarVisible() {
        return false;
    }

    protected void setupStatusBar() {
    }

    protected void initState(Bundle savedInstanceState) {
    }

    protected void onPrepare() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void loadData() {
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleText(int titleRes) {
        setTitleText(getString(titleRes));
    }

    public void setLeftIcon(int iconRes) {
        if (backView != null) {
            backView.setImageResource(iconRes);
        }
    }

    public void showLoading(String message) {
        // The dialog is made once and reused, so repeated calls change the message of the same
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        // Not shown while finishing, since the window may already be going away.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void showLoading(int messageRes) {
        showLoading(getString(messageRes));
    }

    public void showLoading() {
        showLoading(R.string.progress_in_loading);
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
