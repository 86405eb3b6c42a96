/*
 * Wires MapPingActivity's toolbar title, back icon, progress bar and GPS icon. ButterKnife finds
 * each by id in the source view and stores it in the activity's fields. The back and GPS icons get
 * debounced listeners that forward to onClick. unbind clears the fields, detaches both listeners,
 * and throws if called a second time.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;

public class MapPingActivity_ViewBinding implements Unbinder {
  private MapPingActivity target;

  /**
   * References to the two clickable views are kept so their listeners can be removed after the
   * activity's fields are nulled.
   */
  private View ivEndView;

  private View ivGpsView;

  @UiThread
  public MapPingActivity_ViewBinding(final MapPingActivity target, View source) {
    this.target = target;

    View view;
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    // findRequiredView throws when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onClick'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.pbMap = Utils.findRequiredViewAsType(source, R.id.pbMap, "field 'pbMap'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ivGps, "field 'ivGps' and method 'onClick'");
    target.ivGps = Utils.castView(view, R.id.ivGps, "field 'ivGps'", AppCompatImageView.class);
    ivGpsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapPingActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.pbMap = null;
    target.ivGps = null;

    // Removing the listeners stops the views from calling back into the activity.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    ivGpsView.setOnClickListener(null);
    ivGpsView = null;
  }
}
