/*
 * Opens a web page inside the app: start puts the URL and title into the intent, and initView
 * reads them back, titles the bar and loads the URL in a WebView with JavaScript on.
 */
package com.torsavo.boanjie.base.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsavo.boanjie.R;

/** Shows a web page by its URL under a title. */
public class Html5Activity extends BaseActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, Html5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html5;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initView() {
        setTitleText(getIntent().getStringExtra("title"));
        setLeftIcon(R.mipmap.back_black);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
