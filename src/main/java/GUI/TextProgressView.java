/*
 * A LinearLayout that paints a filled bar from its left edge, as wide as the progress percentage
 * of the canvas width, in a settable colour. setProgress redraws at once, while setProgressColor
 * posts its redraw to the main looper.
 */
package GUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TextProgressView extends LinearLayout {
    public TextProgressView(Context context) {
        super(context);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    Paint paint;
    public int progress;
    public int color = Color.GREEN;
    public void setProgress(int i){
        progress = i;
        invalidate();
    }
    public void setProgressColor(int color){
        this.color = color;
        // The redraw is posted to the main looper, so it runs on the main thread even when the
        // colour is set from another thread.
        Handler mainHandler = new Handler(getContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }

        };
        mainHandler.post(myRunnable);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        int width = canvas.getWidth();
        // Progress is read as a percent of the width: progress 50 on a 300-pixel canvas gives a
        // 150-pixel bar, and values above 100 give a rectangle wider than the canvas.
        int barWidth = (int)((((float)progress)/100)*width);
        int height = canvas.getHeight();
        Rect rect = new Rect(0, 0,barWidth,height);
        canvas.drawRect(rect,paint);
    }

}
