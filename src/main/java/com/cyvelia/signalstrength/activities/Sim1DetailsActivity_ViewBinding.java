/*
 * Connects a Sim1DetailsActivity to the views under a root view, and sends taps on two of those
 * views to the activity's onViewClicked. The constructor looks up each id under source and stores
 * the view in the matching activity field. ButterKnife's Utils helpers throw if a view is missing
 * or has the wrong type. The two clickable views are also kept in private fields, so unbind can
 * detach their listeners after the activity's fields are nulled. unbind may run only once; a
 * second call throws.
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

public class Sim1DetailsActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can null the activity's fields. Setting it to null marks the binding as
   * cleared.
   */
  private Sim1DetailsActivity target;

  /**
   * Holds the clDone view separately from target.clDone, so its listener can still be removed
   * after that field is nulled.
   */
  private View viewClDone;

  private View viewIvEnd;

  /**
   * Every lookup is a required one, so the layout must contain all of these ids with compatible
   * view types. Otherwise construction fails before the activity gets its fields.
   */
  public Sim1DetailsActivity_ViewBinding(final Sim1DetailsActivity target, View source) {
    this.target = target;

    // Reused for both clickable lookups. Each of those needs the raw view twice: once to cast into
    // a field and once to attach a listener.
    View view;
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    // The description names both the field and the method, so a missing ivEnd produces an error
    // that mentions both uses.
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    viewIvEnd = view;
    // ButterKnife's debouncing listener ignores a click that comes too soon after another, so a
    // quick double tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The tapped view is passed through, so the activity can tell ivEnd from clDone by its id.
        target.onViewClicked(clicked);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.clDone, "field 'clDone' and method 'onViewClicked'");
    target.clDone = Utils.castView(view, R.id.clDone, "field 'clDone'", ConstraintLayout.class);
    viewClDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivSim1End = Utils.findRequiredViewAsType(source, R.id.ivSim1End, "field 'ivSim1End'", AppCompatImageView.class);
    target.tvCI = Utils.findRequiredViewAsType(source, R.id.tvCI, "field 'tvCI'", AppCompatTextView.class);
    target.tvMCCMNC = Utils.findRequiredViewAsType(source, R.id.tvMCCMNC, "field 'tvMCCMNC'", AppCompatTextView.class);
    target.tvRSSI = Utils.findRequiredViewAsType(source, R.id.tvRSSI, "field 'tvRSSI'", AppCompatTextView.class);
    target.tvRSRQ = Utils.findRequiredViewAsType(source, R.id.tvRSRQ, "field 'tvRSRQ'", AppCompatTextView.class);
    target.tvSNR = Utils.findRequiredViewAsType(source, R.id.tvSNR, "field 'tvSNR'", AppCompatTextView.class);
    target.tvCQI = Utils.findRequiredViewAsType(source, R.id.tvCQI, "field 'tvCQI'", AppCompatTextView.class);
    target.tvFrequencyNo = Utils.findRequiredViewAsType(source, R.id.tvFrequencyNo, "field 'tvFrequencyNo'", AppCompatTextView.class);
    target.tvBandwidth = Utils.findRequiredViewAsType(source, R.id.tvBandwidth, "field 'tvBandwidth'", AppCompatTextView.class);
    target.tvCID = Utils.findRequiredViewAsType(source, R.id.tvCID, "field 'tvCID'", AppCompatTextView.class);
    target.tvLAC = Utils.findRequiredViewAsType(source, R.id.tvLAC, "field 'tvLAC'", AppCompatTextView.class);
    target.tvMCCMNCSim1 = Utils.findRequiredViewAsType(source, R.id.tvMCCMNCSim1, "field 'tvMCCMNCSim1'", AppCompatTextView.class);
    target.clData4g = Utils.findRequiredViewAsType(source, R.id.clData4g, "field 'clData4g'", ConstraintLayout.class);
    target.clData2g = Utils.findRequiredViewAsType(source, R.id.clData2g, "field 'clData2g'", ConstraintLayout.class);
    target.circleProgressSim1 = Utils.findRequiredViewAsType(source, R.id.circleProgressSim1, "field 'circleProgressSim1'", CircularProgressBar.class);
    target.tvCircleProgress = Utils.findRequiredViewAsType(source, R.id.tvCircleProgress, "field 'tvCircleProgress'", AppCompatTextView.class);
    target.tvSim1Name = Utils.findRequiredViewAsType(source, R.id.tvSim1Name, "field 'tvSim1Name'", AppCompatTextView.class);
    target.tvSim1SubText = Utils.findRequiredViewAsType(source, R.id.tvSim1SubText, "field 'tvSim1SubText'", AppCompatTextView.class);
    // Bound without a type, so dividerMain stays a plain View.
    target.dividerMain = Utils.findRequiredView(source, R.id.dividerMain, "field 'dividerMain'");
    target.clCard = Utils.findRequiredViewAsType(source, R.id.clCard, "field 'clCard'", ConstraintLayout.class);
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // A local copy is taken first because the field is cleared before the view fields are nulled.
    Sim1DetailsActivity target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.clDone = null;
    target.ivSim1End = null;
    target.tvCI = null;
    target.tvMCCMNC = null;
    target.tvRSSI = null;
    target.tvRSRQ = null;
    target.tvSNR = null;
    target.tvCQI = null;
    target.tvFrequencyNo = null;
    target.tvBandwidth = null;
    target.tvCID = null;
    target.tvLAC = null;
    target.tvMCCMNCSim1 = null;
    target.clData4g = null;
    target.clData2g = null;
    target.circleProgressSim1 = null;
    target.tvCircleProgress = null;
    target.tvSim1Name = null;
    target.tvSim1SubText = null;
    target.dividerMain = null;
    target.clCard = null;
    target.rlAds = null;

    // The anonymous listeners capture target, so they are removed from the views before the
    // references are dropped.
    viewIvEnd.setOnClickListener(null);
    viewIvEnd = null;
    viewClDone.setOnClickListener(null);
    viewClDone = null;
  }
}
