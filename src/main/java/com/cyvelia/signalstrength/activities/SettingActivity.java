/*
 * Runs the settings screen. On creation it shows the stored theme name, hides the consent and
 * ad-free purchase rows based on stored flags, and shows a banner and loads an interstitial. One
 * click handler sends each row to a dialog, a share or store action, or another activity, and
 * several rows first check for a connection. Theme changes go through a chooser that applies the
 * night mode and saves the index under "change_mode", which init reads back. onComplete is exposed
 * to the base class through getCompletionCallback, and it checks the ad-removal flag again and
 * updates the ad-related views.
 */
package com.cyvelia.signalstrength.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ads.AdManager;
import app.ads.AppConstants;
import app.ads.AppUtils;
import app.ads.DialogHelper;
import app.callback.CompletionCallback;
import app.callback.ConsentCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.module.utils.Utils;

public class SettingActivity extends BaseActivity implements CompletionCallback, ConsentCallback {

    @BindView(R.id.llAppTheme)
    LinearLayout llAppTheme;
    @BindView(R.id.llRateApp)
    LinearLayout llRateApp;
    @BindView(R.id.llShareApp)
    LinearLayout llShareApp;
    @BindView(R.id.llLicenses)
    LinearLayout llLicenses;
    @BindView(R.id.llInApp)
    LinearLayout llInApp;
    @BindView(R.id.llPrivacy)
    LinearLayout llPrivacy;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.tvThemeMode)
    AppCompatTextView tvThemeMode;

    @BindView(R.id.llConsent)
    LinearLayout llConsent;


    /**
     * Returning this activity is what lets the base class reach onComplete below.
     */
    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_settings;
    }

    /**
     * Asks for the interstitial before finishing, so leaving through the back key or the toolbar
     * icon (ivEnd calls this method) may show an ad first.
     */
    @Override
    public void onBackPressed() {
        AdManager.displayInterstitial(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        ivEnd.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.settings));
        ivEnd.setImageResource(R.drawable.ic_back);

        // Stored theme index: 0 = light, 1 = dark
        int modePref = AppPref.getInstance(this).getValue("change_mode", 0);
        if (modePref == 0) {
            tvThemeMode.setText(getResources().getString(R.string.light_mode));
        } else {
            tvThemeMode.setText(getResources().getString(R.string.dark_mode));
        }
        // Both rows are hidden when ads are already removed or the install is not flagged as from
        // the Play Store. For example, REMOVE_ADS_KEY false with IS_FROM_PLAY_STORE true keeps
        // both rows, and changing either value hides both.
        if ((AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) || !AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            llConsent.setVisibility(View.GONE);
            llInApp.setVisibility(View.GONE);
        }

        // This check is separate from the one above: the consent row stays only for EEA_USER, so a
        // non-EEA Play Store user without ad removal still sees the purchase row but not the
        // consent row.
        if (!AppPref.getInstance(this).getValue("EEA_USER", false))
            llConsent.setVisibility(View.GONE);

        AdManager.displayBanner(this, rlAds);
        // The interstitial is loaded here so that onBackPressed has one to display.
        AdManager.loadInterstitial(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes straight to the base back handling, so it skips this class's
        // onBackPressed and its interstitial.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The listed ids must match the clickable views in the layout; llCheckUpdate has no field in
     * this class and is reached only through this handler.
     */
    @OnClick({R.id.ivEnd, R.id.llAppTheme, R.id.llCheckUpdate,
            R.id.llConsent, R.id.llInApp, R.id.llLicenses,
            R.id.llPrivacy, R.id.llRateApp, R.id.llShareApp})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivEnd:
                onBackPressed();
                break;
            case R.id.llAppTheme:
                showThemeModeDialog();
                break;

            case R.id.llCheckUpdate:
                DialogHelper.showUpdateCheckDialog(this);
                break;

            case R.id.llConsent:
                if (AppUtils.isConnectingToInternet(this)) {
                    // Nothing happens once ads are removed. Otherwise consent is fetched when
                    // nothing is cached in AppConstants.consent, or the dialog is shown from the
                    // cached value.
                    if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
                        if (AppConstants.consent == null) fetchConsent(this);
                        else showConsentDialog(true, this, AppConstants.consent);
                    }
                } else {
                    DialogHelper.showNoInternetOkDialog(this);
                }
                break;

            case R.id.llInApp:
                if (AppUtils.isConnectingToInternet(this)) {
                    Utils.showDialogBuyAdFree(this, v -> fetchSkuDetails());
                } else {
                    DialogHelper.showNoInternetOkDialog(this);
                }
                break;

            case R.id.llLicenses:
                openLicenses();
                break;

            case R.id.llPrivacy:
                if (AppUtils.isConnectingToInternet(this)) {
                    // Taps are ignored while consentLoading is set. When no consent is cached,
                    // fetchConsentThen runs instead of opening the page directly, because
                    // openPrivacyPolicy reads its URL from that consent.
                    if (!consentLoading) {
                        if (AppConstants.consent == null) fetchConsentThen(this);
                        else openPrivacyPolicy();
                    }
                } else {
                    DialogHelper.showNoInternetOkDialog(this);
                }
                break;

            case R.id.llRateApp:
                Utils.showRateAppDialog(this, v -> AppUtils.openPlayStore(SettingActivity.this));
                break;

            case R.id.llShareApp:
                AppUtils.shareText(this, getString(R.string.share_app_message));
                break;
        }
    }

    private void showThemeModeDialog() {
        // The stored index is read once and captured, so the comparisons below use the mode that
        // was active when the chooser opened; it also preselects that entry.
        final int modePref = AppPref.getInstance(this).getValue("change_mode", 0);
        DialogHelper.showThemeChooser(this, getResources().getStringArray(R.array.theme_mode), modePref, (dialog, which) -> {
            switch (which) {
                case 0:
                    // Picking the current mode only closes the dialog. For example, stored 1 and a
                    // pick of 0 goes to applyThemeMode(0, dialog), which sets MODE_NIGHT_NO and
                    // saves 0.
                    if (modePref == 0) {
                        dialog.cancel();
                    } else {
                        applyThemeMode(0, dialog);
                    }
                    break;

                case 1:
                    if (modePref != 1) {
                        applyThemeMode(1, dialog);
                    } else {
                        dialog.cancel();
                    }
                    break;
            }
        });
    }

    private void openLicenses() {
        startActivityDefault(new Intent(this, LicenseDetailActivity.class));
    }

    /**
     * Requires AppConstants.consent and its account data to be present; the click path checks for
     * null first. The URL reaches PrivacyPolicyActivity under the "url" extra.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
        intent.putExtra("url", AppConstants.consent.getData().getAccount().getUrlPp());
        startActivity(intent);
    }

    private void applyThemeMode(int themeMode, DialogInterface dialog) {
        // The fade animation is set before the night mode changes, because AppCompat recreates
        // running activities when the default night mode changes. The chooser only passes 0 or 1.
        getWindow().setWindowAnimations(R.style.WindowAnimationFadeInOut);
        if (themeMode == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            if (themeMode == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        // Saving the index keeps init's label and the chooser's preselection in step with the
        // applied mode.
        saveThemeMode(themeMode);
        dialog.cancel();
    }

    private void saveThemeMode(int themeMode) {
        AppPref.getInstance(this).setValue("change_mode", themeMode);
    }

    @Override
    public void onComplete() {
        // The flag is read again instead of relying on init's check, so a change since then hides
        // the banner and the consent row; otherwise the banner is displayed again.
        if (AppPref.getInstance(SettingActivity.this).getValue("REMOVE_ADS_KEY", false)) {
            rlAds.setVisibility(View.GONE);
            llConsent.setVisibility(View.GONE);
        } else AdManager.displayBanner(SettingActivity.this, rlAds);

        if (AppPref.getInstance(SettingActivity.this).getValue("REMOVE_ADS_KEY", false))
            llInApp.setVisibility(View.GONE);

        // A pending purchase flag also shows its own dialog, whatever the ad-removal state.
        if (AppPref.getInstance(this).getValue("IS_PURCHASE_PENDING", false)) {
            DialogHelper.showBuyAdFreePendingDialog(this);
        }
    }

    @Override
    public void onPrivacyPolicy() {
        openPrivacyPolicy();
    }
}
