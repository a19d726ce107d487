/*
 * Extends the PhotoView attacher to hold panning and zooming to bounds set around a circle of
 * radius overlay_circle_radius, centred on the screen. Pinch zoom stays between the scale at which
 * the view's shorter side matches the circle diameter and four times that scale. Each accepted
 * scale step calls onDrag(0, 0) to pull the image back inside the bounds. The attacher listens to
 * its own matrix changes, and updateBounds, run from them, sets displayMatrix and baseRect, which
 * onDrag and onScale dereference. Flings and double taps do nothing.
 */
package nl.cyradex.kanta.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import nl.cyradex.kanta.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CircleOverlayAttacher extends PhotoViewAttacher implements PhotoViewAttacher.OnMatrixChangedListener
{
	private Context context;

	/**
	 * screenHeight includes the navigation bar, so the circle centre is taken from the full
	 * display height.
	 */
	private float screenWidth, screenHeight, circleRadius;
	/**
	 * Translation limits from updateBounds: the left and top edges may go no further right or down
	 * than minX and minY, and the right and bottom edges no further left or up than maxX and maxY.
	 */
	private float maxX, maxY, minX, minY;

	/**
	 * currentScale is the product of all accepted scale steps, starting from 1; lastScale is its
	 * value at the last drag, so onDrag can tell whether a scale came in between. A minScale of -1
	 * means the limits are not yet computed.
	 */
	private float lastScale = 1;
	private float minScale = -1;
	private float maxScale;
	private float currentScale = 1;

	/**
	 * Set when the attacher's matrix changes and cleared by the next onDrag, which skips that
	 * drag.
	 */
	private boolean matrixChanged = false;

	/**
	 * baseRect is the display rect at the first bounds update, and it stays fixed as the reference
	 * for offsets.
	 */
	private RectF lastMatrixRect, baseRect;
	private Matrix displayMatrix;

	private Boolean zoomEnabled;

	private String tag = "KANTA " + getClass().getSimpleName();

	/**
	 * context must be an Activity, since it is cast to read the display size.
	 */
	public CircleOverlayAttacher(ImageView imageView, Context context, Boolean zoomAllowed)
	{
		super(imageView);
		this.context = context;

		setOnMatrixChangeListener(this);

		ImageView avatarIV = getImageView();
		((View) avatarIV.getParent()).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		circleRadius = context.getResources().getDimension(R.dimen.overlay_circle_radius);

		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y + getNavigationBarHeight(context);

		zoomEnabled = zoomAllowed;
	}

	/**
	 * Uses the same rule as BitmapUtil.getNavigationBarHeight: 0 when a permanent menu key or a
	 * hardware back key exists, otherwise the platform navigation_bar_height in pixels.
	 */
	public int getNavigationBarHeight(Context context)
	{
		Boolean hasMenuKey = ViewConfiguration.get(this.context).hasPermanentMenuKey();
		Boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		int navigationBarHeight = 0;

		if (!hasMenuKey && !hasBackKey)
		{
			Resources resources = context.getResources();

			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

			if (resourceId > 0)
			{
				navigationBarHeight = resources.getDimensionPixelSize(resourceId);
			}
		}

		return navigationBarHeight;
	}

	@Override
	public void onDrag(float dx, float dy)
	{
		if (zoomEnabled)
		{
			// Only move when the scale is unchanged since the last drag, or on a bounds check
			if ((lastScale == currentScale && !matrixChanged) || (dx == 0 && dy == 0))
			{
				// Matrix values 2 and 5 are the x and y translations; adding the drag gives the
				// proposed position.
				float[] values = new float[9];
				displayMatrix.getValues(values);
				float translateX = values[2] + dx;
				float translateY = values[5] + dy;

				// The far edge at the proposed position is the scaled view size minus twice the
				// scaled base inset.
				float maxXbound = translateX + (getImageView().getWidth() * currentScale) - (2 * baseRect.left * currentScale);
				float maxYbound = translateY + (getImageView().getHeight() * currentScale) - (2 * baseRect.top * currentScale);

				// clampX and clampY return a corrected delta, not a position, and postTranslate
				// adds that delta to the matrix.
				translateX = clampX(translateX, maxXbound, dx);
				translateY = clampY(translateY, maxYbound, dy);

				displayMatrix.postTranslate(translateX, translateY);
				getImageView().setImageMatrix(displayMatrix);
			}
			// Resetting here means that a drag dropped after a scale or matrix change lets the
			// next drag through.
			lastScale = currentScale;
			matrixChanged = false;
		}
	}

	/**
	 * If the left edge would pass minX, the delta is cut so the edge lands on minX; otherwise, if
	 * the right edge would fall short of maxX, the delta is set so that edge lands on maxX.
	 * Example: minX 300, translation 280 and dx 40 propose 320, so dx becomes 40 + (300 - 320) =
	 * 20 and the edge stops at 300.
	 */
	private float clampX(float translationX, float maxXbound, float dx)
	{
		if (minX < translationX)
		{
			dx += minX - translationX;
		}
		else if (maxX > maxXbound)
		{
			dx = maxX - (translationX - dx + (getImageView().getWidth() * currentScale) - (2 * baseRect.left * currentScale));
		}
		return dx;
	}

	/**
	 * Applies the same rule on the vertical axis with minY and maxY.
	 */
	private float clampY(float translationY, float maxYbound, float dy)
	{
		if (minY < translationY)
		{
			dy += minY - translationY;
		}
		else if (maxY > maxYbound)
		{
			dy = maxY - (translationY - dy + (getImageView().getHeight() * currentScale) - (2 * baseRect.top * currentScale));
		}
		return dy;
	}

	/**
	 * Left empty, so a fling leaves the image where the drag ended.
	 */
	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY)
	{
		// Do Nothing!
	}

	// Ignored so that double taps have no effect
	@Override
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener)
	{
		// Do Nothing!
	}

	/**
	 * The limits are computed once, on the first scale gesture. A step whose result falls outside
	 * them is dropped whole, not clamped. Example: radius 150 and a shorter measured side of 1000
	 * give limits 0.3 and 1.2, so at scale 1.0 a factor of 1.25 is ignored.
	 */
	@Override
	public void onScale(float scaleFactor, float focusX, float focusY)
	{
		if (zoomEnabled)
		{
			if (minScale == -1)
			{
				minScale = calculateMinScale(getImageView());
				maxScale = minScale * 4f;
			}
			if ((currentScale * scaleFactor < minScale) || currentScale * scaleFactor > maxScale)
			{
				return;
			}

			displayMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			getImageView().setImageMatrix(displayMatrix);
			currentScale *= scaleFactor;

			// Triggers an off-border check
			onDrag(0, 0);
		}
	}

	/**
	 * Returns the scale at which the view's shorter side, chosen by current width and height,
	 * equals the circle diameter.
	 */
	private float calculateMinScale(ImageView view)
	{
		if (view.getWidth() >= view.getHeight())
			return ((circleRadius * 2) / view.getMeasuredHeight());
		else
			return ((circleRadius * 2) / view.getMeasuredWidth());
	}

	@Override
	public void onMatrixChanged(RectF rect)
	{
		// The first call always counts as a change, since lastMatrixRect starts null and
		// equals(null) is false.
		if (!rect.equals(lastMatrixRect))
		{
			Log.d(tag, "Matrix did change");
			matrixChanged = true;
			updateBounds();
		}
		lastMatrixRect = rect;
	}

	/**
	 * minX is the circle's left edge, screenWidth / 2 - circleRadius, shifted by how far the
	 * display rect has moved left of baseRect; maxX mirrors it across the screen width. Example:
	 * width 1080, radius 150 and no offset give minX 390 and maxX 690. displayMatrix and baseRect
	 * are taken only on the first call.
	 */
	public void updateBounds()
	{
		if (displayMatrix == null)
			displayMatrix = getDisplayMatrix();

		if (baseRect == null)
			baseRect = new RectF(getDisplayRect().left, getDisplayRect().top, getDisplayRect().right, getDisplayRect().bottom);

		minX = (screenWidth / 2) - circleRadius + (baseRect.left - getDisplayRect().left);
		minY = (screenHeight / 2) - circleRadius + (baseRect.top - getDisplayRect().top);

		maxX = screenWidth - minX;
		maxY = screenHeight - minY;
	}

}
