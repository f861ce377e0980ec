/*
 * Paints the current progress as a centred percentage label over a standard ProgressBar.
 * setProgress rebuilds the label before passing the value on, and onDraw measures it with the
 * Paint from initText and draws it after the bar.
 */
package com.ixravik.settings.appdownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgress extends ProgressBar {

    String text;

    Paint paint;

    public MyProgress(Context context) {
        super(context);
        initText();
    }

    public MyProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText();
    }

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    @Override
    public synchronized void setProgress(int progress) {

        setText(progress);
        super.setProgress(progress);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Rect rect = new Rect();
        paint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Text bounds are relative to the drawing origin, so subtracting their centre from the
        // view's centre centres the glyphs both ways.
        int ex = this.getWidth() / 2 - rect.centerX();
        int ey = this.getHeight() / 2 - rect.centerY();
        paint.setColor(0xff000000);
        canvas.drawText(this.text, ex, ey, paint);


    }

    private void initText() {
        this.paint = new Paint();
        this.paint.setColor(0xffffffff);
        this.paint.setTextSize(25);
        // 抗锯齿
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);

    }

    // 设置文字内容
    private void setText(int progress) {

        // Integer division truncates: progress 37 of max 200 gives 3700 / 200 = 18, shown as
        // "18%".
        int i = (progress * 100) / this.getMax();
        this.text = String.valueOf(i) + "%";

    }

}
