/*
 * Wires MainActivity's views and clicks for ButterKnife. Views are looked up by id in the source
 * view and stored in the activity's fields. The seven clickable ones also get listeners that
 * forward to onViewClicked. Its own references to those seven views let unbind detach the
 * listeners after the activity's fields are cleared. unbind may run once, and a second call
 * throws.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so it also marks whether unbinding has already happened.
   */
  private MainActivity target;

  /**
   * References to clickable views are kept here because unbind nulls the activity's fields before
   * removing listeners.
   */
  private View ivInAppView;

  private View ivEndView;

  private View signalStrengthView;

  private View speedCheckView;

  private View networkInfoView;

  private View setThemeView;

  private View ivAppCenterView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivInApp, "field 'ivInApp' and method 'onViewClicked'");
    target.ivInApp = Utils.castView(view, R.id.ivInApp, "field 'ivInApp'", AppCompatImageView.class);
    ivInAppView = view;
    // ButterKnife's debouncing listener drops repeat clicks until it re-enables itself on the main
    // thread, on top of MainActivity's own 1500 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Plain fields with no click handler are bound by type in a single call.
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.llSignalStrength, "field 'signalStrength' and method 'onViewClicked'");
    target.signalStrength = Utils.castView(view, R.id.llSignalStrength, "field 'signalStrength'", LinearLayout.class);
    signalStrengthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSpeedCheck, "field 'speedCheck' and method 'onViewClicked'");
    target.speedCheck = Utils.castView(view, R.id.llSpeedCheck, "field 'speedCheck'", LinearLayout.class);
    speedCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llNetworkInfo, "field 'networkInfo' and method 'onViewClicked'");
    target.networkInfo = Utils.castView(view, R.id.llNetworkInfo, "field 'networkInfo'", LinearLayout.class);
    networkInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSetTheme, "field 'setTheme' and method 'onViewClicked'");
    target.setTheme = Utils.castView(view, R.id.llSetTheme, "field 'setTheme'", LinearLayout.class);
    setThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", AppCompatImageView.class);
    target.ivBigHand = Utils.findRequiredViewAsType(source, R.id.ivBigHand, "field 'ivBigHand'", AppCompatImageView.class);
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivAppCenter, "field 'ivAppCenter' and method 'onViewClicked'");
    target.ivAppCenter = Utils.castView(view, R.id.ivAppCenter, "field 'ivAppCenter'", AppCompatImageView.class);
    ivAppCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of failing later on the nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references so the views are not reachable through it after unbinding.
    target.ivInApp = null;
    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.signalStrength = null;
    target.speedCheck = null;
    target.networkInfo = null;
    target.setTheme = null;
    target.img = null;
    target.ivBigHand = null;
    target.rlAds = null;
    target.ivAppCenter = null;

    // Each listener is removed before its reference is cleared, so the views no longer call back
    // into the activity.
    ivInAppView.setOnClickListener(null);
    ivInAppView = null;
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    signalStrengthView.setOnClickListener(null);
    signalStrengthView = null;
    speedCheckView.setOnClickListener(null);
    speedCheckView = null;
    networkInfoView.setOnClickListener(null);
    networkInfoView = null;
    setThemeView.setOnClickListener(null);
    setThemeView = null;
    ivAppCenterView.setOnClickListener(null);
    ivAppCenterView = null;
  }
}
