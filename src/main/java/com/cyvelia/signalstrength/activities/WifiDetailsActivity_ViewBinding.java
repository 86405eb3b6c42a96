/*
 * Binds WifiDetailsActivity's view fields and click handlers to a view hierarchy. The constructor
 * finds each required view in source by id, casts it to the field's type and stores it on the
 * target. ivEnd and clDone also get debouncing click listeners that call onViewClicked, and those
 * two views are kept here so unbind can detach them. unbind clears the target reference first,
 * then every field and both listeners, so a second call fails instead of running again.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class WifiDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private WifiDetailsActivity target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View ivEndView;
  private View clDoneView;

  /**
   * A view that is missing from source or has the wrong type throws an exception, and the quoted
   * description names the field and method in its message. ivEnd and clDone are first looked up as
   * plain views, so the same reference receives both the cast field and the listener.
   */
  public WifiDetailsActivity_ViewBinding(final WifiDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, then forwards to
    // onViewClicked, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.clDone, "field 'clDone' and method 'onViewClicked'");
    target.clDone = Utils.castView(view, R.id.clDone, "field 'clDone'", ConstraintLayout.class);
    clDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The remaining views have no handlers; they are only looked up and cast.
    target.circleProgressWifi = Utils.findRequiredViewAsType(source, R.id.circleProgressWifi, "field 'circleProgressWifi'", CircularProgressBar.class);
    target.tvCpWifi = Utils.findRequiredViewAsType(source, R.id.tvCpWifi, "field 'tvCpWifi'", AppCompatTextView.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tvWifiName, "field 'tvWifiName'", AppCompatTextView.class);
    target.tvWifiSubText = Utils.findRequiredViewAsType(source, R.id.tvWifiSubText, "field 'tvWifiSubText'", AppCompatTextView.class);
    target.tvFrequency = Utils.findRequiredViewAsType(source, R.id.tvFrequency, "field 'tvFrequency'", AppCompatTextView.class);
    target.tvChannel = Utils.findRequiredViewAsType(source, R.id.tvChannel, "field 'tvChannel'", AppCompatTextView.class);
    target.tvAccessPoint = Utils.findRequiredViewAsType(source, R.id.tvAccessPoint, "field 'tvAccessPoint'", AppCompatTextView.class);
    target.tvLinkSpeed = Utils.findRequiredViewAsType(source, R.id.tvLinkSpeed, "field 'tvLinkSpeed'", AppCompatTextView.class);
    target.tvRouter = Utils.findRequiredViewAsType(source, R.id.tvRouter, "field 'tvRouter'", AppCompatTextView.class);
    target.tvGhzBand = Utils.findRequiredViewAsType(source, R.id.tvGhzBand, "field 'tvGhzBand'", AppCompatTextView.class);
    target.tvIpAddress = Utils.findRequiredViewAsType(source, R.id.tvIpAddress, "field 'tvIpAddress'", AppCompatTextView.class);
    target.tvMacAddress = Utils.findRequiredViewAsType(source, R.id.tvMacAddress, "field 'tvMacAddress'", AppCompatTextView.class);
    target.tvGateway = Utils.findRequiredViewAsType(source, R.id.tvGateway, "field 'tvGateway'", AppCompatTextView.class);
    target.tvRouterMac = Utils.findRequiredViewAsType(source, R.id.tvRouterMac, "field 'tvRouterMac'", AppCompatTextView.class);
    target.tvDNS1 = Utils.findRequiredViewAsType(source, R.id.tvDNS1, "field 'tvDNS1'", AppCompatTextView.class);
    target.tvDNS2 = Utils.findRequiredViewAsType(source, R.id.tvDNS2, "field 'tvDNS2'", AppCompatTextView.class);
    target.tvDhcpServer = Utils.findRequiredViewAsType(source, R.id.tvDhcpServer, "field 'tvDhcpServer'", AppCompatTextView.class);
    target.cvMainWifi = Utils.findRequiredViewAsType(source, R.id.cvMainWifi, "field 'cvMainWifi'", CardView.class);
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WifiDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, the activity no longer holds the views, and any later use of
    // them, such as in populateDetails, meets null.
    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.clDone = null;
    target.circleProgressWifi = null;
    target.tvCpWifi = null;
    target.tvWifiName = null;
    target.tvWifiSubText = null;
    target.tvFrequency = null;
    target.tvChannel = null;
    target.tvAccessPoint = null;
    target.tvLinkSpeed = null;
    target.tvRouter = null;
    target.tvGhzBand = null;
    target.tvIpAddress = null;
    target.tvMacAddress = null;
    target.tvGateway = null;
    target.tvRouterMac = null;
    target.tvDNS1 = null;
    target.tvDNS2 = null;
    target.tvDhcpServer = null;
    target.cvMainWifi = null;
    target.rlAds = null;

    // Removing the listeners stops the views from calling back into the activity after unbinding.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    clDoneView.setOnClickListener(null);
    clDoneView = null;
  }
}
