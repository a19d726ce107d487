/*
 * Paints the overlay color over the whole view and punches a transparent circle in its center,
 * using an offscreen ARGB bitmap sized from the first canvas it draws on. The bitmap is painted
 * once, guarded by the drawn flag, and every later draw just copies it, so a size change after the
 * first draw does not resize the overlay.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import nl.cyradex.kanta.R;

/**
 * <p>
 * Overlay that covers the view with the overlay color and cuts a transparent
 * circle out of its center.
 * </p>
 */
public class OverlayView extends View {
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private RectF bounds;
    private PorterDuffXfermode xfermode;
    private int width, height;
    private int overlayColor;
    private boolean drawn = false;

    public OverlayView(Context context, int overlayColor) {
        super(context);
        this.overlayColor = overlayColor;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // After the first pass bitmap is set and drawn is true, so later passes skip straight to
        // copying the bitmap.
        if (!drawn) {
            if (bitmap == null) {
                width = canvas.getWidth();
                height = canvas.getHeight();
                initBuffers();
            }
            drawOverlay();
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void initBuffers() {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        bounds = new RectF(0, 0, width, height);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With SRC_OUT, a source of alpha zero gives alpha zero wherever it is drawn, so the
        // transparent circle erases the overlay color under it.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void drawOverlay() {
        paint.setColor(overlayColor);
        canvas.drawRect(bounds, paint);

        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(xfermode);

        // getDimension returns the radius already converted to pixels.
        float radius = getResources().getDimension(R.dimen.overlay_circle_radius);
        // Integer division drops the half pixel: a width of 1081 gives a center of 540.
        float centerX = width / 2;
        float centerY = height / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.viewfinder_laser));
        paint.setXfermode(null);

        drawn = true;
    }

}
