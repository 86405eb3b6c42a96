// Stand-in for AChartEngine's XYMultipleSeriesRenderer: chart-wide settings and one renderer per series.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private int xLabels;
    private int yLabels;
    private double zoomInLimitX;
    private boolean clickEnabled;
    private boolean fitLegend;
    private boolean zoomXEnabled;
    private boolean zoomYEnabled;
    private boolean zoomEnabled;
    private boolean externalZoomEnabled;
    private int xAxisColor;
    private int yAxisColor;
    private boolean panXEnabled;
    private boolean panYEnabled;
    private boolean zoomButtonsVisible;
    private int marginsColor;

    public XYMultipleSeriesRenderer() {
    }

    /**
     * Apart from the margins colour and the series renderers, these settings are only stored. The
     * drawing view reads none of them, so label counts, zoom, pan, click, legend fit and axis
     * colours have no effect, unlike AChartEngine.
     */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setZoomInLimitX(double zoomInLimitX) {
        this.zoomInLimitX = zoomInLimitX;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomXEnabled = enabledX;
        zoomYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setExternalZoomEnabled(boolean enabled) {
        externalZoomEnabled = enabled;
    }

    public void setXAxisColor(int color) {
        xAxisColor = color;
    }

    public void setYAxisColor(int color) {
        yAxisColor = color;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }
}
