// Stand-in for SpeedView's Section: a coloured band of the gauge, from start to end as fractions (0..1) of the range.
package com.github.anastr.speedviewlib.components;

public class Section {

    private final float startOffset;
    private final float endOffset;
    private final int color;
    private final float width;

    public Section(float startOffset, float endOffset, int color, float width) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.color = color;
        this.width = width;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public float getEndOffset() {
        return endOffset;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
