/*
 * Shows a titled screen with one image; tapping the image opens a fixed activity web page through
 * Html5Activity under a short title, while initState and initData do nothing.
 */
package com.torsavo.boanjie.interact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.base.activity.BaseActivity;

public class WonderfulActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_wonderful;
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
        setTitleText("精彩活动");
        ImageView img = (ImageView) findViewById(R.id.img);
        img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The page address is fixed, so no state from this screen reaches the opened page.
        String url = "https://m.finance-app.example/newergift.html";
        Html5Activity.start(this, url, "活动");
    }
}
