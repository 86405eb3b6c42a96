/*
 * Copies the nine views of one history row into the fields of HistoryDataAdapter.MyViewHolder, and
 * unbind clears them again. The constructor does every lookup at once from the row's root view, so
 * a holder's fields are set only between these two calls.
 */
package com.cyvelia.signalstrength.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;

public class HistoryDataAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private HistoryDataAdapter.MyViewHolder target;

  public HistoryDataAdapter$MyViewHolder_ViewBinding(HistoryDataAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the layout or the
    // view is not of the given class, so a layout change shows up at bind time instead of as a
    // null later.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", AppCompatTextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", AppCompatTextView.class);
    target.tvPingData = Utils.findRequiredViewAsType(source, R.id.tvPingData, "field 'tvPingData'", AppCompatTextView.class);
    target.tvDownloadData = Utils.findRequiredViewAsType(source, R.id.tvDownloadData, "field 'tvDownloadData'", AppCompatTextView.class);
    target.tvUploadData = Utils.findRequiredViewAsType(source, R.id.tvUploadData, "field 'tvUploadData'", AppCompatTextView.class);
    target.ivMap = Utils.findRequiredViewAsType(source, R.id.ivMap, "field 'ivMap'", AppCompatImageView.class);
    target.ivType = Utils.findRequiredViewAsType(source, R.id.ivType, "field 'ivType'", AppCompatImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", AppCompatImageView.class);
    target.clBackground = Utils.findRequiredViewAsType(source, R.id.clBackground, "field 'clBackground'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    HistoryDataAdapter.MyViewHolder target = this.target;
    // Nulling target before the fields makes unbind work only once: a second call finds null here
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.tvTime = null;
    target.tvPingData = null;
    target.tvDownloadData = null;
    target.tvUploadData = null;
    target.ivMap = null;
    target.ivType = null;
    target.ivSelect = null;
    target.clBackground = null;
  }
}
