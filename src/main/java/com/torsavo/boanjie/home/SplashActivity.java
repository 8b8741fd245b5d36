/*
 * Shows the splash screen, asks for permission to write storage, and then moves on to the home
 * screen whether or not it was granted. When an account and password are stored under
 * account_info, the password is decrypted and a login is posted. A good answer carrying user info
 * is stored in App.userInfo before home opens, and any other outcome opens home as a guest.
 * Without stored credentials home opens after one second, and every path finishes the splash so it
 * leaves the back stack.
 */
package com.torsavo.boanjie.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.LoginStepTwoBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.CryptoUtil;
import com.torsavo.boanjie.util.PrefsStore;
import com.torsavo.boanjie.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        // The permission request starts as soon as the view is ready, and navigation waits for its
        // callback.
        requestStoragePermission();
    }

    @Override
    protected void loadData() {

    }

    private void requestStoragePermission(){
        // Request code 100 is matched in the callback, and a rationale dialog is shown when the
        // system asks for one.
        AndPermission.with(this)
                .requestCode(100)
                .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .callback(permissionCallback)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        AndPermission.rationaleDialog(SplashActivity.this,rationale).show();
                    }
                })
                .start();
    }

    /**
     * Both outcomes end in navigateNext, so a denied permission only adds a toast and possibly a
     * settings prompt.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case 100: {
                    ToastUtil.show("成功获取读写权限");
                    break;
                }
            }
            navigateNext();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case 100: {
                    ToastUtil.show("获取读写权限失败");
                    break;
                }
            }
            // When the user has blocked further prompts, the settings dialog is offered with
            // request code 300 before moving on.
            if (AndPermission.hasAlwaysDeniedPermission(SplashActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(SplashActivity.this, 300).show();
            }
            navigateNext();
        }
    };

    // Logs in automatically with stored credentials, otherwise opens the home screen after a short delay
    private void navigateNext(){
        PrefsStore prefsStore = new PrefsStore("account_info");

        String password = "";
        // Both the account and the password must be non-empty to try an automatic login.
        if (!TextUtils.isEmpty(prefsStore.get("account")) && !TextUtils.isEmpty(prefsStore.get("password"))){
            JSONObject jsonObject = new JSONObject();
            password = prefsStore.get("password");

            try {
                // If decryption throws, password keeps the stored value and that is sent as it is.
                password = CryptoUtil.decrypt("CHANGEME",password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("mobilePhone",prefsStore.get("account"));
                jsonObject.put("password",password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClient.post(this, jsonObject.toString(), "https://m.lending-platform.example/rs/userAccount/loginForMobile", new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    // A network failure still opens home, only without a logged-in user.
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    SplashActivity.this.finish();
                }

                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)){
                        LoginStepTwoBean responseBean = null;
                        try {
                            responseBean = new Gson().fromJson(response, LoginStepTwoBean.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        if (responseBean != null) {
                            // A rejected login or a status other than "00" opens home as a guest.
                            if (!responseBean.isSuccess() || !responseBean.getResponseStatus().getCode().equals("00")){
                                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                SplashActivity.this.finish();
                            } else {
                                if (responseBean.getUserInfo()!=null){
                                    // Shared login state, which HomeActivity's tab listener reads
                                    // to decide whether to send the user to the login screen.
                                    App.userInfo = responseBean.getUserInfo();
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                    SplashActivity.this.finish();
                                }
                            }
                        }
                    }
                    // An empty, unreadable or user-less answer opens home as a guest.
                    if (!isFinishing()) {
                        // The isFinishing check keeps home from opening twice after a branch above
                        // has already started it and called finish.
                        onFailure(null);
                    }
                }
            });
        }else {
            // The one-second delay keeps the splash visible when there is no login to wait for.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    SplashActivity.this.finish();
                }
            }, 1000);
        }
    }
}
