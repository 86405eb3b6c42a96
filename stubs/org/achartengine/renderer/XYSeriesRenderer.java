// Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn (colour, line width, fill).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {

    private final List<FillOutsideLine> fillOutsideLines = new ArrayList<>();
    private boolean displayChartValues;
    private boolean showLegendItem;
    private boolean fillPoints;
    private boolean fillBelowLine;
    private int color;
    private float lineWidth;

    public XYSeriesRenderer() {
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fillOutsideLines.add(fill);
    }

    /**
     * Chart values, legend items and filled points are only stored. The drawing view draws none of
     * them.
     */
    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public void setShowLegendItem(boolean show) {
        showLegendItem = show;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setFillBelowLine(boolean fill) {
        fillBelowLine = fill;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fillOutsideLines.toArray(new FillOutsideLine[0]);
    }

    public boolean isFillBelowLine() {
        return fillBelowLine;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public static class FillOutsideLine {

        /**
         * The type is only stored, and every fill is drawn the same way.
         */
        private final Type type;
        private int color;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public enum Type {
            BOUNDS_ALL
        }
    }
}
