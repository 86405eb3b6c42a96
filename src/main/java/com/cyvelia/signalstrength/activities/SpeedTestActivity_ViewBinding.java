/*
 * Binds the speed test screen's views from a root view into a SpeedTestActivity's fields, and
 * clears them on unbind. Four views (ivEnd, tvStart, tvTestAgain and ivHistory) get debouncing
 * click listeners that all call the activity's single onViewClicked, which must branch on the
 * clicked view. Those four views are kept in fields here because unbind detaches their listeners
 * after nulling the activity's references. unbind throws if it is called twice.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;
import com.github.anastr.speedviewlib.SpeedView;

public class SpeedTestActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null value to detect a repeated call.
   */
  private SpeedTestActivity target;

  /**
   * Kept, like the three fields below, only so unbind can reach the clicked views after the
   * activity's own fields are set to null.
   */
  private View ivEndView;

  private View tvStartView;

  private View tvTestAgainView;

  private View ivHistoryView;

  public SpeedTestActivity_ViewBinding(final SpeedTestActivity target, View source) {
    this.target = target;

    View view;
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    // The returned view is cast into the field and also kept untyped, because the listener and the
    // later detach work on the View rather than the typed field.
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
    // speedView is typed as the library's SpeedView gauge, so the cast fails if the layout puts
    // another view class under this id.
    target.speedView = Utils.findRequiredViewAsType(source, R.id.speedView, "field 'speedView'", SpeedView.class);
    view = Utils.findRequiredView(source, R.id.tvStart, "field 'tvStart' and method 'onViewClicked'");
    target.tvStart = Utils.castView(view, R.id.tvStart, "field 'tvStart'", AppCompatTextView.class);
    tvStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", AppCompatTextView.class);
    target.ivDataMsMbps = Utils.findRequiredViewAsType(source, R.id.ivDataMsMbps, "field 'ivDataMsMbps'", AppCompatImageView.class);
    target.tvDataMsMbps = Utils.findRequiredViewAsType(source, R.id.tvDataMsMbps, "field 'tvDataMsMbps'", AppCompatTextView.class);
    // The three chart containers are LinearLayouts; this constructor only looks them up.
    target.chartPing = Utils.findRequiredViewAsType(source, R.id.chartPing, "field 'chartPing'", LinearLayout.class);
    target.chartDownload = Utils.findRequiredViewAsType(source, R.id.chartDownload, "field 'chartDownload'", LinearLayout.class);
    target.chartUpload = Utils.findRequiredViewAsType(source, R.id.chartUpload, "field 'chartUpload'", LinearLayout.class);
    target.tvPingData = Utils.findRequiredViewAsType(source, R.id.tvPingData, "field 'tvPingData'", AppCompatTextView.class);
    target.tvDownloadData = Utils.findRequiredViewAsType(source, R.id.tvDownloadData, "field 'tvDownloadData'", AppCompatTextView.class);
    target.tvUploadData = Utils.findRequiredViewAsType(source, R.id.tvUploadData, "field 'tvUploadData'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.tvTestAgain, "field 'tvTestAgain' and method 'onViewClicked'");
    target.tvTestAgain = Utils.castView(view, R.id.tvTestAgain, "field 'tvTestAgain'", AppCompatTextView.class);
    tvTestAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // ivHistory is the last of the four clicked views and, like the others, routes to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.ivHistory, "field 'ivHistory' and method 'onViewClicked'");
    target.ivHistory = Utils.castView(view, R.id.ivHistory, "field 'ivHistory'", AppCompatImageView.class);
    ivHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SpeedTestActivity target = this.target;
    // Clearing happens once: the target is copied locally and the field nulled before any other
    // work, so a repeated call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.speedView = null;
    target.tvStart = null;
    target.tvSpeed = null;
    target.ivDataMsMbps = null;
    target.tvDataMsMbps = null;
    target.chartPing = null;
    target.chartDownload = null;
    target.chartUpload = null;
    target.tvPingData = null;
    target.tvDownloadData = null;
    target.tvUploadData = null;
    target.tvTestAgain = null;
    target.ivHistory = null;
    target.rlAds = null;

    // Each listener is detached in the order the views were bound, and the kept reference is
    // dropped, so the views no longer point back to the activity through the listeners.
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    tvStartView.setOnClickListener(null);
    tvStartView = null;
    tvTestAgainView.setOnClickListener(null);
    tvTestAgainView = null;
    ivHistoryView.setOnClickListener(null);
    ivHistoryView = null;
  }
}
