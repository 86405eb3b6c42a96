// Stand-in for the SpeedView gauge library: a 270-degree gauge that draws its sections and a needle at the current speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeedView extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final List<Section> sections = new ArrayList<>();
    private final Paint sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;
    private boolean withTremble = true;

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sectionPaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setColor(Color.DKGRAY);
        needlePaint.setStrokeWidth(dpTOpx(4f));
    }

    public void setMinSpeed(float minSpeed) {
        if (minSpeed >= maxSpeed) {
            throw new IllegalArgumentException("minSpeed must be smaller than maxSpeed");
        }
        this.minSpeed = minSpeed;
        speed = clamp(speed);
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        if (minSpeed >= maxSpeed) {
            throw new IllegalArgumentException("maxSpeed must be larger than minSpeed");
        }
        this.maxSpeed = maxSpeed;
        speed = clamp(speed);
        invalidate();
    }

    /**
     * Sets the clamped speed at once, while the library's speedTo moves the needle there over a
     * default duration.
     */
    public void speedTo(float speed) {
        this.speed = clamp(speed);
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void addSections(Section... sections) {
        this.sections.addAll(Arrays.asList(sections));
        invalidate();
    }

    public float dpTOpx(float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Only stored: this stub's needle never trembles, while the library shakes its needle around
     * the speed when this is on.
     */
    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
    }

    private float clamp(float value) {
        return Math.max(minSpeed, Math.min(maxSpeed, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float widest = 0f;
        for (Section section : sections) {
            widest = Math.max(widest, section.getWidth());
        }
        float radius = size / 2f - widest / 2f;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        for (Section section : sections) {
            sectionPaint.setColor(section.getColor());
            sectionPaint.setStrokeWidth(section.getWidth());
            canvas.drawArc(arcBounds, START_ANGLE + section.getStartOffset() * SWEEP_ANGLE,
                    (section.getEndOffset() - section.getStartOffset()) * SWEEP_ANGLE, false, sectionPaint);
        }

        double angle = Math.toRadians(START_ANGLE + (speed - minSpeed) / (maxSpeed - minSpeed) * SWEEP_ANGLE);
        float needleLength = radius - widest / 2f;
        canvas.drawLine(centerX, centerY, centerX + (float) (needleLength * Math.cos(angle)),
                centerY + (float) (needleLength * Math.sin(angle)), needlePaint);
    }
}
