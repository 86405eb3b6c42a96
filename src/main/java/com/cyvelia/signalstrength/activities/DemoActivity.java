/*
 * Shows a promotional screen built from the local ad data file. On creation it parses the file
 * into an AdDataResponse and fills the logo, description and button texts from its ChangeStatus
 * section. The parsed response is kept in a field because the navigate tap later reads the store
 * URL from it, so init must run before any click is handled. Navigate opens that URL in an
 * external viewer, skip starts MainActivity and closes this screen, and back leaves the whole task
 * affinity.
 */
package com.cyvelia.signalstrength.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ads.DataFileUtils;
import app.callback.CompletionCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.model.AdDataResponse;
import com.common.module.model.ChangeStatus;
import com.cyvelia.signalstrength.R;
import com.google.gson.Gson;

public class DemoActivity extends BaseActivity {


    @BindView(R.id.ivLogo)
    AppCompatImageView ivLogo;
    @BindView(R.id.tvName)
    AppCompatTextView tvName;
    @BindView(R.id.tvDescription)
    AppCompatTextView tvDescription;
    @BindView(R.id.tvNavigate)
    AppCompatTextView tvNavigate;

    AdDataResponse adDataResponse;

    @Override
    protected CompletionCallback getCompletionCallback() {
        return null;
    }



    @Override
    public void onBackPressed() {
        // Closes this activity together with every activity below it in the same affinity, so back
        // leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        String fileData = DataFileUtils.readDataFile(this);
        // Fills adDataResponse, which onViewClicked reads again when navigate is tapped.
        adDataResponse = new Gson().fromJson(fileData, AdDataResponse.class);
        ChangeStatus changeStatus = adDataResponse.getChangeStatus();
        // Logo loading is wrapped separately so a failure here still lets the description and
        // button texts be set below.
        try {
            com.bumptech.glide.Glide.with(this).load(changeStatus.getAppLogo()).into(ivLogo);
        }catch (Exception e){
            e.printStackTrace();
        }

        tvDescription.setText(changeStatus.getDescription());
        // Button text may hold "name##navigate" split across two views
        if (changeStatus.getButtonText().split("##").length == 2){
            String[] strings = changeStatus.getButtonText().split("##");
            tvName.setText(strings[0]);
            tvNavigate.setText(strings[1]);
        }else{
            tvNavigate.setText(changeStatus.getButtonText());
        }

    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_demo;
    }

    private void openUrl(String url) {
        try {
            // A null or empty URL does nothing. Any failure to start the viewer, such as no app
            // able to handle ACTION_VIEW, is swallowed.
            if (!TextUtils.isEmpty(url)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

        } catch (Exception e) {
        }
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Marks the launch as coming from this screen. finish then removes this screen, so back
        // from MainActivity does not return here.
        intent.putExtra("comeFromDemo",true);
        startActivity(intent);
        finish();
    }

    @OnClick({R.id.tvNavigate, R.id.tvSkip})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvNavigate:
                openUrl(adDataResponse.getChangeStatus().getPlayStoreUrl());
                break;
            case R.id.tvSkip:
                navigateToMain();
        }
    }
}
