/*
 * setProgress and setForeground only store state and request a redraw. onDraw paints the bar first
 * and then lets Button draw its text. Clicks go to the optional OnProgressButtonClickListener and
 * do nothing while none is set.
 */
package com.pelvitix.cpp.reading.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The detail screen's download button: its face fills from the left to the progress (0..100) in
 * the foreground colour, under its text.
 */
public class ProgressButton extends Button {
    private int progress = 0;
    private Paint paint = new Paint();
    private OnProgressButtonClickListener listener;

    public interface OnProgressButtonClickListener {
        void onClickListener();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickListener();
                }
            }
        });
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setForeground(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text lands on top; e.g. width 300 at progress 40 fills
        // 0 to 120 px, in Paint's default colour until setForeground runs.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
