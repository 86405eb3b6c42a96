// Stand-in for AChartEngine's GraphicalView: draws each series of a dataset as a line scaled to the view.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The view handles no touch events, so pan, zoom and click do nothing here, unlike AChartEngine's
 * view.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Unlike AChartEngine, this draws no axes, labels, grid or legend, and the scale below
        // stretches the lines over the whole view with no margins.
        canvas.drawColor(renderer.getMarginsColor());

        // One scale for all series, from the smallest to the largest value of each axis.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        double rangeX = maxX > minX ? maxX - minX : 1;
        double rangeY = maxY > minY ? maxY - minY : 1;
        float width = getWidth();
        float height = getHeight();

        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            if (series.getItemCount() == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) ((series.getX(i) - minX) / rangeX * width);
                float y = (float) (height - (series.getY(i) - minY) / rangeY * height);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (seriesRenderer.isFillBelowLine()) {
                Path area = new Path(line);
                area.lineTo((float) ((series.getX(series.getItemCount() - 1) - minX) / rangeX * width), height);
                area.lineTo((float) ((series.getX(0) - minX) / rangeX * width), height);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                for (XYSeriesRenderer.FillOutsideLine fill : seriesRenderer.getFillOutsideLine()) {
                    paint.setColor(fill.getColor());
                    canvas.drawPath(area, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            canvas.drawPath(line, paint);
        }
    }
}
