// Stand-in for the DownloadProgressView library view (not served by any registry here): only the members this app calls.
// A tap on the idle view reports true to the listener (the app then starts the download); a tap while
// the download is showing progress reports false (a cancel, which the app only logs). Progress 0..100
// is drawn as a ring; while idle a downward arrow is drawn.
package com.aloj.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Function1<Boolean, Unit> progressListener;
    private boolean started;
    private int progress;

    public DownloadProgressView(Context context) {
        super(context);
        init();
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                started = !started;
                if (!started) {
                    progress = 0;
                }
                invalidate();
                if (progressListener != null) {
                    progressListener.invoke(started);
                }
            }
        });
    }

    /** Sets who hears taps; the view goes back to its idle (not started) state. */
    public void setProgressListener(Function1<Boolean, Unit> listener) {
        this.progressListener = listener;
        this.started = false;
        this.progress = 0;
        invalidate();
    }

    /** Shows download progress in percent (clamped to 0..100). */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (started) {
            canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, paint);
        } else {
            float cx = bounds.centerX();
            float top = bounds.top + bounds.height() / 4f;
            float bottom = bounds.bottom - bounds.height() / 4f;
            float wing = bounds.width() / 6f;
            canvas.drawOval(bounds, paint);
            canvas.drawLine(cx, top, cx, bottom, paint);
            canvas.drawLine(cx - wing, bottom - wing, cx, bottom, paint);
            canvas.drawLine(cx + wing, bottom - wing, cx, bottom, paint);
        }
    }
}
