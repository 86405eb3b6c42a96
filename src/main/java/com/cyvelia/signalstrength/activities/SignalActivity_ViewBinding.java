/*
 * Binds the views of an inflated layout into SignalActivity's fields by resource id, and hooks
 * four clickable containers and the end icon to the activity's single onViewClicked handler
 * through debouncing listeners. The constructor does all lookups and wiring at once, and unbind
 * reverses it by nulling the activity's view fields and detaching those listeners. The binder
 * keeps the target and the four clickable views between the two calls, and unbind may run only
 * once: a second call throws.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;
import com.github.anastr.speedviewlib.SpeedView;

public class SignalActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields receive the views; unbind sets it to null, and that null is how a second
   * unbind is detected.
   */
  private SignalActivity target;

  /**
   * This and the three View fields below keep the clickable views so unbind can still detach their
   * listeners after the activity's own fields are nulled.
   */
  private View ivEndView;

  private View llWifiNoSelectedView;

  private View llSim1NoSelectedView;

  private View llSim2NoSelectedView;

  /**
   * Looks up each view under source by id; a required lookup fails with an exception naming the
   * quoted field when the id is absent, and the typed variants also fail on a view of another
   * class, so a layout missing any id stops construction part-way.
   */
  public SignalActivity_ViewBinding(final SignalActivity target, View source) {
    this.target = target;

    View view;
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    // Fetched as a plain View first because it serves twice: cast and stored in the activity
    // field, and kept here as the click source.
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not reach onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All four listeners forward to the same onViewClicked, so the activity must tell the
        // sources apart by the clicked view's id.
        target.onViewClicked(clicked);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", AppCompatTextView.class);
    target.speedView = Utils.findRequiredViewAsType(source, R.id.speedView, "field 'speedView'", SpeedView.class);
    view = Utils.findRequiredView(source, R.id.llWifiNoSelected, "field 'llWifiNoSelected' and method 'onViewClicked'");
    target.llWifiNoSelected = Utils.castView(view, R.id.llWifiNoSelected, "field 'llWifiNoSelected'", LinearLayout.class);
    llWifiNoSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSim1NoSelected, "field 'llSim1NoSelected' and method 'onViewClicked'");
    target.llSim1NoSelected = Utils.castView(view, R.id.llSim1NoSelected, "field 'llSim1NoSelected'", LinearLayout.class);
    llSim1NoSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSim2NoSelected, "field 'llSim2NoSelected' and method 'onViewClicked'");
    target.llSim2NoSelected = Utils.castView(view, R.id.llSim2NoSelected, "field 'llSim2NoSelected'", LinearLayout.class);
    llSim2NoSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The remaining lookups bind display-only views that get no listener, so the binder keeps
    // nothing of its own for them.
    target.ivWifiNoSelected = Utils.findRequiredViewAsType(source, R.id.ivWifiNoSelected, "field 'ivWifiNoSelected'", AppCompatImageView.class);
    target.ivSim1NoSelected = Utils.findRequiredViewAsType(source, R.id.ivSim1NoSelected, "field 'ivSim1NoSelected'", AppCompatImageView.class);
    target.ivSim2NoSelected = Utils.findRequiredViewAsType(source, R.id.ivSim2NoSelected, "field 'ivSim2NoSelected'", AppCompatImageView.class);
    target.tvWifiNoSelected = Utils.findRequiredViewAsType(source, R.id.tvWifiNoSelected, "field 'tvWifiNoSelected'", AppCompatTextView.class);
    target.tvSim1NoSelected = Utils.findRequiredViewAsType(source, R.id.tvSim1NoSelected, "field 'tvSim1NoSelected'", AppCompatTextView.class);
    target.tvSim2NoSelected = Utils.findRequiredViewAsType(source, R.id.tvSim2NoSelected, "field 'tvSim2NoSelected'", AppCompatTextView.class);
    target.radioNormal = Utils.findRequiredViewAsType(source, R.id.radioNormal, "field 'radioNormal'", RadioButton.class);
    target.radioAdvance = Utils.findRequiredViewAsType(source, R.id.radioAdvance, "field 'radioAdvance'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.ivWifi = Utils.findRequiredViewAsType(source, R.id.ivWifi, "field 'ivWifi'", AppCompatImageView.class);
    target.tvRssi = Utils.findRequiredViewAsType(source, R.id.tvRssi, "field 'tvRssi'", AppCompatTextView.class);
    target.tvAccessPoint = Utils.findRequiredViewAsType(source, R.id.tvAccessPoint, "field 'tvAccessPoint'", AppCompatTextView.class);
    target.tvChannel = Utils.findRequiredViewAsType(source, R.id.tvChannel, "field 'tvChannel'", AppCompatTextView.class);
    target.tvFrequency = Utils.findRequiredViewAsType(source, R.id.tvFrequency, "field 'tvFrequency'", AppCompatTextView.class);
    target.tvLinkSpeeed = Utils.findRequiredViewAsType(source, R.id.tvLinkSpeeed, "field 'tvLinkSpeeed'", AppCompatTextView.class);
    target.tvNetworkType = Utils.findRequiredViewAsType(source, R.id.tvNetworkType, "field 'tvNetworkType'", AppCompatTextView.class);
    target.tvdbm = Utils.findRequiredViewAsType(source, R.id.tvdbm, "field 'tvdbm'", AppCompatTextView.class);
    target.clSpeed = Utils.findRequiredViewAsType(source, R.id.clSpeed, "field 'clSpeed'", ConstraintLayout.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", NestedScrollView.class);
    target.clData = Utils.findRequiredViewAsType(source, R.id.clData, "field 'clData'", ConstraintLayout.class);
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SignalActivity target = this.target;
    // Clearing this.target before the fields makes any later unbind throw instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to the views, which must not be
    // used after this point.
    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.tvSpeed = null;
    target.speedView = null;
    target.llWifiNoSelected = null;
    target.llSim1NoSelected = null;
    target.llSim2NoSelected = null;
    target.ivWifiNoSelected = null;
    target.ivSim1NoSelected = null;
    target.ivSim2NoSelected = null;
    target.tvWifiNoSelected = null;
    target.tvSim1NoSelected = null;
    target.tvSim2NoSelected = null;
    target.radioNormal = null;
    target.radioAdvance = null;
    target.radioGroup = null;
    target.ivWifi = null;
    target.tvRssi = null;
    target.tvAccessPoint = null;
    target.tvChannel = null;
    target.tvFrequency = null;
    target.tvLinkSpeeed = null;
    target.tvNetworkType = null;
    target.tvdbm = null;
    target.clSpeed = null;
    target.rlMain = null;
    target.clData = null;
    target.rlAds = null;

    // Detaching matters because each anonymous listener holds the target activity; the view fields
    // are cleared afterwards so the binder keeps no views either.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    llWifiNoSelectedView.setOnClickListener(null);
    llWifiNoSelectedView = null;
    llSim1NoSelectedView.setOnClickListener(null);
    llSim1NoSelectedView = null;
    llSim2NoSelectedView.setOnClickListener(null);
    llSim2NoSelectedView = null;
  }
}
