// Stand-in for the fluid slider library: a working slider view with a position from 0 to 1, a
// bubble that follows the thumb with its text, texts at both ends, and a position listener.
package com.ralroza.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FluidSlider extends View {
    public interface PositionListener {
        Void onPositionChanged(float position);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float position = 0.5f;
    private String bubbleText = "";
    private String startText = "";
    private String endText = "";
    private PositionListener positionListener;

    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF3F51B5);
        bubblePaint.setColor(0xFFFFC107);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public float getPosition() {
        return position;
    }

    /**
     * Clamps to 0..1, redraws and tells the listener, as a drag does.
     */
    public void setPosition(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        if (positionListener != null) positionListener.onPositionChanged(this.position);
        invalidate();
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    private float thumbRadius() {
        return 24 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * thumbRadius()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float top = getHeight() - 2 * r;
        canvas.drawRoundRect(0, top, getWidth(), getHeight(), r / 2, r / 2, barPaint);
        float x = r + position * (getWidth() - 2 * r);
        float textY = getHeight() - r + textPaint.getTextSize() / 3;
        textPaint.setColor(Color.WHITE);
        canvas.drawText(startText, 2 * r, textY, textPaint);
        canvas.drawText(endText, getWidth() - 2 * r, textY, textPaint);
        canvas.drawCircle(x, top, r, bubblePaint);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(bubbleText, x, top + textPaint.getTextSize() / 3, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float r = thumbRadius();
                setPosition((event.getX() - r) / (getWidth() - 2 * r));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
