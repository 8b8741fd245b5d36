package com.torsavo.boanjie.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.a.a.e;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.LoginStepTwoBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.utils.CryptoUtil;
import com.torsavo.boanjie.utils.PrefsStore;
import com.torsavo.boanjie.utils.ToastUtil;
import com.yanzhenjie.permission.h;
import com.yanzhenjie.permission.j;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initView() {
        requestStoragePermission();
    }

    @Override
    protected void loadData() {

    }

    private void requestStoragePermission(){
        com.yanzhenjie.permission.a_2.a(this)
                .a(100)
                .a(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .a(permissionCallback)
                .a(new j() {
                    @Override
                    public void a(int i, h rationale) {
                        com.yanzhenjie.permission.a_2.a(SplashActivity.this,rationale).a();
                    }
                })
                .b();
    }

    private com.yanzhenjie.permission.d permissionCallback = new com.yanzhenjie.permission.d() {
        @Override
        public void a(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case 100: {
                    ToastUtil.show("成功获取读写权限");
                    break;
                }
            }
            navigateNext();
        }

        @Override
        public void b(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case 100: {
                    ToastUtil.show("获取读写权限失败");
                    break;
                }
            }
            if (com.yanzhenjie.permission.a_2.a(SplashActivity.this, deniedPermissions)) {
                com.yanzhenjie.permission.a_2.a(SplashActivity.this, 300).a();
            }
            navigateNext();
        }
    };

    // Logs in automatically with stored credentials, otherwise opens the home screen after a short delay
    private void navigateNext(){
        PrefsStore prefsStore = new PrefsStore("account_info");

        String password = "";
        if (!TextUtils.isEmpty(prefsStore.get("account")) && !TextUtils.isEmpty(prefsStore.get("password"))){
            JSONObject jsonObject = new JSONObject();
            password = prefsStore.get("password");

            try {
                password = CryptoUtil.encrypt("YOUR_KEY",password);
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
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                }

                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)){
                        LoginStepTwoBean responseBean = new e().a(response, LoginStepTwoBean.class);
                        if (responseBean != null) {
                            if (!responseBean.isSuccess() || !responseBean.getResponseStatus().getCode().equals("00")){
                                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                            } else {
                                if (responseBean.getUserInfo()!=null){
                                    App.userInfo = responseBean.getUserInfo();
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                    SplashActivity.this.finish();
                                }
                            }
                        }
                    }
                }
            });
        }else {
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
