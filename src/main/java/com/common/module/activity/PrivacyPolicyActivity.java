package com.common.module.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvelia.signalstrength.R;

/**
 * Shows the page given in the "url" extra on the app's web screen: a toolbar with the title and
 * a back button over the WebView.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        setContentView(R.layout.comman_activity_webview_all);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(R.string.privacy_policy);
        findViewById(R.id.ivEnd).setOnClickListener(view -> onBackPressed());
        WebView webView = findViewById(R.id.wvAll);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
