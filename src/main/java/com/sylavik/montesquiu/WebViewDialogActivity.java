package com.sylavik.montesquiu;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

// Shows the page at the "URL" extra inside the app
public class WebViewDialogActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());  //Els enllaços s'obren dins l'app
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
