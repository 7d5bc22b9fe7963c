// Stand-in for the FabButton library view (not served by any registry here): only the members this app calls.
// A round button that shows upload progress (0..100) as an arc drawn around its edge.
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FabButton extends ImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress;

    public FabButton(Context context) {
        super(context);
        init();
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFF2196F3);
    }

    /** Sets the progress in percent (clamped to 0..100) and redraws the ring. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2f;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, ringPaint);
    }
}
