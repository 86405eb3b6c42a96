/*
 * Connects DemoActivity's annotated fields and its click handler to the views under a given root.
 * The constructor looks up each view by id, stores it on the activity, and routes taps on the
 * navigate and skip views to onViewClicked. It keeps its own references to those two clickable
 * views so unbind can detach their listeners and then clear the activity's fields. unbind may be
 * called only once.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;

public class DemoActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private DemoActivity target;

    /**
     * Skip has no field on the activity, so this reference is the only way unbind can reach it to
     * remove its listener.
     */
    private View tvSkipView;
    private View tvNavigateView;

    public DemoActivity_ViewBinding(final DemoActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception if the id is missing from the layout or has the
        // wrong type. The quoted text names the field in that error.
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", AppCompatImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppCompatTextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.tvNavigate, "field 'tvNavigate' and method 'onViewClicked'");
        target.tvNavigate = Utils.castView(view, R.id.tvNavigate, "field 'tvNavigate'", AppCompatTextView.class);
        tvNavigateView = view;
        // The debouncing listener drops repeated taps that arrive before the previous one has been
        // handled, so one burst of taps opens the URL once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Both listeners call the same handler, which tells the views apart by id.
        view = Utils.findRequiredView(source, R.id.tvSkip, "method 'onViewClicked'");
        tvSkipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DemoActivity target = this.target;
        // A second call finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivLogo = null;
        target.tvName = null;
        target.tvDescription = null;
        target.tvNavigate = null;

        // Removing the listeners drops their captured reference to the activity, so the views no
        // longer keep it alive.
        tvNavigateView.setOnClickListener(null);
        tvNavigateView = null;
        tvSkipView.setOnClickListener(null);
        tvSkipView = null;

    }
}
