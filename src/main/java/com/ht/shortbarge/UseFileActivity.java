/*
 * Shows a web page whose title and URL both come from intent extras, loading it into the layout's
 * WebView through WebViewManager.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.webkit.WebView;

import com.ht.shortbarge.common.util.WebViewManager;

/**
 * 使用文件
 */
public class UseFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_file);
        setBtnEvent();
        setTitleName(getIntent().getStringExtra("title"));
        Init();
    }

    private void Init(){
        WebViewManager manager=new WebViewManager((WebView)findViewById(R.id.webView));
        manager.load(getIntent().getStringExtra("url"));
    }


}
