/*
 * Shows a license HTML page bundled in the app's assets in a WebView, under a toolbar title, with
 * an end icon that acts as Back. onCreate calls init, which sets the title, shows the icon, adds
 * side margins, colors the status bar and then loads the page.
 */
package com.cyvelia.signalstrength.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.callback.CompletionCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvelia.signalstrength.R;

public class LicenseDetailActivity extends BaseActivity {
    @BindView(R.id.tbMain)
    Toolbar tbMain;

    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;

    @BindView(R.id.wvAll)
    WebView wvAll;

    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;

    String assetFolder = "license";
    String pathSeparator = "/";
    String assetFile = "license.html";

    @Override
    protected CompletionCallback getCompletionCallback() {
        // No completion callback is supplied to the base class.
        return null;
    }

    private void init() {

        setUpToolbar();
        ivEnd.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) wvAll.getLayoutParams();
        // The margins are raw pixels, 20 on the left and right, and are not scaled by screen
        // density.
        mlp.setMargins(20, 0, 20, 0);
        wvAll.setLayoutParams(mlp);
        // setStatusBarColor exists only from API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        loadUrl();
    }

    private void loadUrl() {
        wvAll.clearCache(true);
        wvAll.getSettings().setBuiltInZoomControls(true);
        // The initial scale is a percentage; with wide viewport and overview mode the page is laid
        // out to fit the screen width.
        wvAll.setInitialScale(2);
        wvAll.getSettings().setLoadWithOverviewMode(true);
        wvAll.getSettings().setUseWideViewPort(true);
        wvAll.loadUrl("file:///android_asset" + pathSeparator + assetFolder + pathSeparator + assetFile);
    }

    private void setUpToolbar() {
        tvToolbarTitle.setText(getString(R.string.license_credits));
    }
    @Override
    protected Integer getLayoutResId() {
        return R.layout.comman_activity_webview_all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @OnClick(R.id.ivEnd)
    public void onViewClicked() {
        // The end icon simply runs the normal Back behavior.
        onBackPressed();
    }
}
