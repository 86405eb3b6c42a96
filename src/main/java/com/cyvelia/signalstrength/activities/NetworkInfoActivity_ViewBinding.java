/*
 * Connects a NetworkInfoActivity to the views of its inflated layout using ButterKnife. The
 * constructor finds every view by id under the source view and stores it on the activity's fields.
 * It gives the five clickable views (the toolbar icon, the refresh icon and the Wi-Fi, SIM 1 and
 * SIM 2 rows) click listeners that all forward to the activity's onViewClicked. unbind reverses
 * this by nulling the activity's fields and removing those listeners, and it can succeed only once
 * per binding. Every lookup is required, so the binding can only be built from a layout that holds
 * all the ids.
 */
package com.cyvelia.signalstrength.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvelia.signalstrength.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class NetworkInfoActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses the null value to detect a second call.
     */
    private NetworkInfoActivity target;

    /**
     * Clickable views are kept here as well as on the activity because unbind nulls the activity
     * fields first and still needs these references to detach each listener.
     */
    private View ivEndView;
    private View ivRefreshView;
    private View llWifiView;
    private View llSim1View;
    private View llSim2View;

    public NetworkInfoActivity_ViewBinding(final NetworkInfoActivity target, View source) {
        this.target = target;

        // Each findRequiredView or findRequiredViewAsType call throws an exception when the id is
        // missing under source, and castView throws when the view has the wrong type; the quoted
        // description names the field in that message.
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        // The description names both the field and the click method, so a failed lookup reports
        // every binding that depends on this id.
        View view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
        target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
        ivEndView = view;
        // DebouncingOnClickListener drops a second tap that arrives before the first has been
        // handled, so a quick double tap yields one onViewClicked call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view itself is passed on, so the single onViewClicked handler can
                // tell the five sources apart by id.
                target.onViewClicked(clicked);
            }
        });
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.ivRefresh, "field 'ivRefresh' and method 'onViewClicked'");
        target.ivRefresh = Utils.castView(view, R.id.ivRefresh, "field 'ivRefresh'", AppCompatImageView.class);
        ivRefreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Display-only views are found and cast in one step, with no listener and no separate
        // reference kept here.
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.llWifi, "field 'llWifi' and method 'onViewClicked'");
        target.llWifi = Utils.castView(view, R.id.llWifi, "field 'llWifi'", LinearLayout.class);
        llWifiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.llSim1, "field 'llSim1' and method 'onViewClicked'");
        target.llSim1 = Utils.castView(view, R.id.llSim1, "field 'llSim1'", LinearLayout.class);
        llSim1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.llSim2, "field 'llSim2' and method 'onViewClicked'");
        target.llSim2 = Utils.castView(view, R.id.llSim2, "field 'llSim2'", LinearLayout.class);
        llSim2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The Wi-Fi, SIM 1 and SIM 2 sections each bind the same five kinds of view: a circular
        // progress bar, its label, a name, a sub text and an icon; their cards follow further
        // down.
        target.circleProgressWifi = Utils.findRequiredViewAsType(source, R.id.circleProgressWifi, "field 'circleProgressWifi'", CircularProgressBar.class);
        target.tvCircleProgress = Utils.findRequiredViewAsType(source, R.id.tvCircleProgress, "field 'tvCircleProgress'", AppCompatTextView.class);
        target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tvWifiName, "field 'tvWifiName'", AppCompatTextView.class);
        target.tvWifiSubText = Utils.findRequiredViewAsType(source, R.id.tvWifiSubText, "field 'tvWifiSubText'", AppCompatTextView.class);
        target.ivWifi = Utils.findRequiredViewAsType(source, R.id.ivWifi, "field 'ivWifi'", AppCompatImageView.class);
        target.circleProgressSim1 = Utils.findRequiredViewAsType(source, R.id.circleProgressSim1, "field 'circleProgressSim1'", CircularProgressBar.class);
        target.tvCircleProgressSim1 = Utils.findRequiredViewAsType(source, R.id.tvCircleProgressSim1, "field 'tvCircleProgressSim1'", AppCompatTextView.class);
        target.tvSim1Name = Utils.findRequiredViewAsType(source, R.id.tvSim1Name, "field 'tvSim1Name'", AppCompatTextView.class);
        target.tvSim1SubText = Utils.findRequiredViewAsType(source, R.id.tvSim1SubText, "field 'tvSim1SubText'", AppCompatTextView.class);
        target.ivNetSim1 = Utils.findRequiredViewAsType(source, R.id.ivNetSim1, "field 'ivNetSim1'", AppCompatImageView.class);
        target.circleProgressSim2 = Utils.findRequiredViewAsType(source, R.id.circleProgressSim2, "field 'circleProgressSim2'", CircularProgressBar.class);
        target.tvCircleProgressSim2 = Utils.findRequiredViewAsType(source, R.id.tvCircleProgressSim2, "field 'tvCircleProgressSim2'", AppCompatTextView.class);
        target.tvSim2Name = Utils.findRequiredViewAsType(source, R.id.tvSim2Name, "field 'tvSim2Name'", AppCompatTextView.class);
        target.tvSim2SubText = Utils.findRequiredViewAsType(source, R.id.tvSim2SubText, "field 'tvSim2SubText'", AppCompatTextView.class);
        target.ivNetSim2 = Utils.findRequiredViewAsType(source, R.id.ivNetSim2, "field 'ivNetSim2'", AppCompatImageView.class);
        target.cvWifi = Utils.findRequiredViewAsType(source, R.id.cvWifi, "field 'cvWifi'", CardView.class);
        target.cvSim1 = Utils.findRequiredViewAsType(source, R.id.cvSim1, "field 'cvSim1'", CardView.class);
        target.cvSim2 = Utils.findRequiredViewAsType(source, R.id.cvSim2, "field 'cvSim2'", CardView.class);
        // The empty-state text and image are bound in the same way as the views above.
        target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", AppCompatTextView.class);
        target.ivNoNetwork = Utils.findRequiredViewAsType(source, R.id.ivNoNetwork, "field 'ivNoNetwork'", AppCompatImageView.class);
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
    }

    /**
     * A second call throws IllegalStateException, because the first call sets target to null
     * before doing any other work.
     */
    @Override
    public void unbind() {
        NetworkInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields so the guard above catches any later call, even if a
        // step below throws.
        this.target = null;

        // Nulling the activity's view references lets the view hierarchy be released even while
        // the activity object is still reachable.
        target.tvToolbarTitle = null;
        target.ivEnd = null;
        target.tbMain = null;
        target.ivRefresh = null;
        target.progress = null;
        target.llWifi = null;
        target.llSim1 = null;
        target.llSim2 = null;
        target.circleProgressWifi = null;
        target.tvCircleProgress = null;
        target.tvWifiName = null;
        target.tvWifiSubText = null;
        target.ivWifi = null;
        target.circleProgressSim1 = null;
        target.tvCircleProgressSim1 = null;
        target.tvSim1Name = null;
        target.tvSim1SubText = null;
        target.ivNetSim1 = null;
        target.circleProgressSim2 = null;
        target.tvCircleProgressSim2 = null;
        target.tvSim2Name = null;
        target.tvSim2SubText = null;
        target.ivNetSim2 = null;
        target.cvWifi = null;
        target.cvSim1 = null;
        target.cvSim2 = null;
        target.tvNoDataFound = null;
        target.ivNoNetwork = null;
        target.rlAds = null;

        // Removing each listener drops the path from the view back to this activity, so a late
        // click cannot reach onViewClicked after unbind.
        ivEndView.setOnClickListener(null);
        ivEndView = null;
        ivRefreshView.setOnClickListener(null);
        ivRefreshView = null;
        llWifiView.setOnClickListener(null);
        llWifiView = null;
        llSim1View.setOnClickListener(null);
        llSim1View = null;
        llSim2View.setOnClickListener(null);
        llSim2View = null;
    }
}
