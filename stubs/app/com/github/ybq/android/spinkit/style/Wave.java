package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Android-SpinKit's Wave loading indicator, which no registry here serves: five
 * still bars, no animation.
 */
public class Wave extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Wave() {
        paint.setColor(0xFF2196F3);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Each bar is a ninth of the bounds wide and sits at every other ninth; unlike SpinKit's
        // Wave, nothing moves.
        float barWidth = bounds.width() / 9f;
        for (int i = 0; i < 5; i++) {
            float left = bounds.left + 2 * i * barWidth;
            canvas.drawRect(left, bounds.top, left + barWidth, bounds.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
