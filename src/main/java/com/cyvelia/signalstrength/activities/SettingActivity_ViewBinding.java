/*
 * Connects a SettingActivity to the views of its inflated layout using ButterKnife. The
 * constructor finds twelve views by id under the source view. It stores eleven of them on the
 * activity and gives nine clickable ones debounced listeners that forward to the activity's
 * onViewClicked. llCheckUpdate gets a click listener only and no field. unbind nulls those eleven
 * fields, detaches the nine listeners, and can succeed only once.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; its null value marks the binding as cleared.
     */
    private SettingActivity target;

    /**
     * Each clickable view is also held here, because unbind clears the activity's fields before it
     * detaches listeners and needs these references for that step.
     */
    private View llAppThemeView;
    private View llRateAppView;
    private View llShareAppView;
    private View llLicensesView;
    private View llConsentView;
    private View llInAppView;
    private View llPrivacyView;
    private View ivEndView;
    private View llCheckUpdateView;

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        // A missing id or wrong view type throws an exception naming the quoted description, so
        // the layout must contain all twelve ids.
        View view = Utils.findRequiredView(source, R.id.llAppTheme, "field 'llAppTheme' and method 'onViewClicked'");
        target.llAppTheme = Utils.castView(view, R.id.llAppTheme, "field 'llAppTheme'", LinearLayout.class);
        llAppThemeView = view;
        // The debouncing listener drops a tap that arrives before the previous one has been
        // handled, so one quick double tap opens one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passing the clicked view lets the activity's onViewClicked choose the action
                // from the view's id.
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llRateApp, "field 'llRateApp' and method 'onViewClicked'");
        target.llRateApp = Utils.castView(view, R.id.llRateApp, "field 'llRateApp'", LinearLayout.class);
        llRateAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llShareApp, "field 'llShareApp' and method 'onViewClicked'");
        target.llShareApp = Utils.castView(view, R.id.llShareApp, "field 'llShareApp'", LinearLayout.class);
        llShareAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llLicenses, "field 'llLicenses' and method 'onViewClicked'");
        target.llLicenses = Utils.castView(view, R.id.llLicenses, "field 'llLicenses'", LinearLayout.class);
        llLicensesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llConsent, "field 'llConsent' and method 'onViewClicked'");
        target.llConsent = Utils.castView(view, R.id.llConsent, "field 'llConsent'", LinearLayout.class);
        llConsentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llInApp, "field 'llInApp' and method 'onViewClicked'");
        target.llInApp = Utils.castView(view, R.id.llInApp, "field 'llInApp'", LinearLayout.class);
        llInAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llPrivacy, "field 'llPrivacy' and method 'onViewClicked'");
        target.llPrivacy = Utils.castView(view, R.id.llPrivacy, "field 'llPrivacy'", LinearLayout.class);
        llPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // rlAds, tvToolbarTitle and tvThemeMode are display-only: they are bound with no listener
        // and no reference kept here.
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
        target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
        ivEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        target.tvThemeMode = Utils.findRequiredViewAsType(source, R.id.tvThemeMode, "field 'tvThemeMode'", AppCompatTextView.class);
        // The description names only the method because no activity field receives this view, so
        // unbind clears its listener but has no field to null.
        view = Utils.findRequiredView(source, R.id.llCheckUpdate, "method 'onViewClicked'");
        llCheckUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * A second call throws IllegalStateException; target is set to null first so that this guard
     * catches any later call.
     */
    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the eleven activity fields so the views can be released independently of the
        // activity.
        target.llAppTheme = null;
        target.llRateApp = null;
        target.llShareApp = null;
        target.llLicenses = null;
        target.llConsent = null;
        target.llInApp = null;
        target.llPrivacy = null;
        target.rlAds = null;
        target.ivEnd = null;
        target.tvToolbarTitle = null;
        target.tvThemeMode = null;

        // Detaching all nine listeners drops the path from each view back to the activity, so
        // clicks after unbind do nothing.
        llAppThemeView.setOnClickListener(null);
        llAppThemeView = null;
        llRateAppView.setOnClickListener(null);
        llRateAppView = null;
        llShareAppView.setOnClickListener(null);
        llShareAppView = null;
        llLicensesView.setOnClickListener(null);
        llLicensesView = null;
        llConsentView.setOnClickListener(null);
        llConsentView = null;
        llInAppView.setOnClickListener(null);
        llInAppView = null;
        llPrivacyView.setOnClickListener(null);
        llPrivacyView = null;
        ivEndView.setOnClickListener(null);
        ivEndView = null;
        llCheckUpdateView.setOnClickListener(null);
        llCheckUpdateView = null;
    }
}
