/*
 * Binds the views of the second SIM details screen from a root view into the fields of a
 * Sim2DetailsActivity, and removes those references again on unbind. The constructor looks up each
 * required view by id and casts it to the field's type. For ivEnd and clDone it also sets a click
 * listener that forwards to the activity's onViewClicked. Those two views are held here so unbind
 * can detach their listeners. unbind may run only once after the constructor; a second call
 * throws.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class Sim2DetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value afterwards is what marks the bindings as
   * cleared.
   */
  private Sim2DetailsActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view; clDoneView below has the
   * same role.
   */
  private View ivEndView;

  private View clDoneView;

  public Sim2DetailsActivity_ViewBinding(final Sim2DetailsActivity target, View source) {
    this.target = target;

    View view;
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    // The description names both the field and the method, so a missing-view error points at every
    // binding that depends on this id.
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    // Clicks pass through the debouncing listener, so a second click that arrives before the first
    // is handled is dropped and never reaches onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.clDone, "field 'clDone' and method 'onViewClicked'");
    target.clDone = Utils.castView(view, R.id.clDone, "field 'clDone'", ConstraintLayout.class);
    clDoneView = view;
    // Shares onViewClicked with ivEnd, so that method has to tell the two apart by the clicked
    // view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.circleProgressSim2 = Utils.findRequiredViewAsType(source, R.id.circleProgressSim2, "field 'circleProgressSim2'", CircularProgressBar.class);
    target.tvCircleProgress = Utils.findRequiredViewAsType(source, R.id.tvCircleProgress, "field 'tvCircleProgress'", AppCompatTextView.class);
    target.tvSim2Name = Utils.findRequiredViewAsType(source, R.id.tvSim2Name, "field 'tvSim2Name'", AppCompatTextView.class);
    target.tvsim2SubText = Utils.findRequiredViewAsType(source, R.id.tvsim2SubText, "field 'tvsim2SubText'", AppCompatTextView.class);
    target.ivSim2End = Utils.findRequiredViewAsType(source, R.id.ivSim2End, "field 'ivSim2End'", AppCompatImageView.class);
    target.tvCI = Utils.findRequiredViewAsType(source, R.id.tvCI, "field 'tvCI'", AppCompatTextView.class);
    target.tvMCCMNC = Utils.findRequiredViewAsType(source, R.id.tvMCCMNC, "field 'tvMCCMNC'", AppCompatTextView.class);
    target.tvRSSI = Utils.findRequiredViewAsType(source, R.id.tvRSSI, "field 'tvRSSI'", AppCompatTextView.class);
    target.tvRSRQ = Utils.findRequiredViewAsType(source, R.id.tvRSRQ, "field 'tvRSRQ'", AppCompatTextView.class);
    target.tvSNR = Utils.findRequiredViewAsType(source, R.id.tvSNR, "field 'tvSNR'", AppCompatTextView.class);
    target.tvCQI = Utils.findRequiredViewAsType(source, R.id.tvCQI, "field 'tvCQI'", AppCompatTextView.class);
    target.tvFrequencyNo = Utils.findRequiredViewAsType(source, R.id.tvFrequencyNo, "field 'tvFrequencyNo'", AppCompatTextView.class);
    target.tvBandwidth = Utils.findRequiredViewAsType(source, R.id.tvBandwidth, "field 'tvBandwidth'", AppCompatTextView.class);
    target.clData4g = Utils.findRequiredViewAsType(source, R.id.clData4g, "field 'clData4g'", ConstraintLayout.class);
    target.tvCID = Utils.findRequiredViewAsType(source, R.id.tvCID, "field 'tvCID'", AppCompatTextView.class);
    target.tvLAC = Utils.findRequiredViewAsType(source, R.id.tvLAC, "field 'tvLAC'", AppCompatTextView.class);
    target.tvMCCMNCSim2 = Utils.findRequiredViewAsType(source, R.id.tvMCCMNCSim2, "field 'tvMCCMNCSim2'", AppCompatTextView.class);
    target.clData2g = Utils.findRequiredViewAsType(source, R.id.clData2g, "field 'clData2g'", ConstraintLayout.class);
    // Bound as a plain View, so no cast or type check is made for dividerMain.
    target.dividerMain = Utils.findRequiredView(source, R.id.dividerMain, "field 'dividerMain'");
    target.clCard = Utils.findRequiredViewAsType(source, R.id.clCard, "field 'clCard'", ConstraintLayout.class);
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    Sim2DetailsActivity target = this.target;
    // A second unbind, or one after the target was cleared, fails here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.clDone = null;
    target.circleProgressSim2 = null;
    target.tvCircleProgress = null;
    target.tvSim2Name = null;
    target.tvsim2SubText = null;
    target.ivSim2End = null;
    target.tvCI = null;
    target.tvMCCMNC = null;
    target.tvRSSI = null;
    target.tvRSRQ = null;
    target.tvSNR = null;
    target.tvCQI = null;
    target.tvFrequencyNo = null;
    target.tvBandwidth = null;
    target.clData4g = null;
    target.tvCID = null;
    target.tvLAC = null;
    target.tvMCCMNCSim2 = null;
    target.clData2g = null;
    target.dividerMain = null;
    target.clCard = null;
    target.rlAds = null;

    // Listeners are removed after the fields are nulled, because the anonymous listeners capture
    // the activity and would keep it reachable from the views.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    clDoneView.setOnClickListener(null);
    clDoneView = null;
  }
}
