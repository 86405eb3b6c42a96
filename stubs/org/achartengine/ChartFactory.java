// Stand-in for AChartEngine's ChartFactory: makes line chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {

    private ChartFactory() {
    }

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        // Unlike AChartEngine, mismatched series counts are not rejected here.
        return new GraphicalView(context, dataset, renderer);
    }
}
