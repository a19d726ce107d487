/*
 * Full-screen fragment that shows a taken or picked photo so the user can use it or ask for a new
 * one. The image travels in the arguments as JPEG bytes and is decoded in setArguments.
 * onViewCreated shows it rotated back by the stored rotation and can add a dimming overlay. It
 * then attaches a CircleOverlayAttacher for zoom and pan. On use, getCroppedImage takes the
 * visible rectangle, crops the circle's bounding square when the overlay is shown, and reapplies
 * the rotation. onPause and onResume share wasPaused to refresh the fragment once after a pause
 * inside SignUpActivity.
 */
package nl.cyradex.kanta.fragment.photo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.SignUpActivity;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.CircleOverlayAttacher;
import nl.cyradex.kanta.view.OverlayView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoEvaluationFragment extends Fragment {

	private static final String IMAGE_ARG                    = "image";
	private static final String SHOW_OVERLAY_ARG             = "show.overlay";
	private static final String MOVE_OVERLAY_ARG             = "move.overlay";
	private static final String ROTATE_ARG                   = "rotate.param";
	private static final String OPENED_FROM_GALLERY_ARG                   = "opened.from.gallery.param";

	private Bitmap image;
	private View   rootView;
	private PhotoViewAttacher attacher;
	/**
	 * Set by onPause only when not detached, and cleared by onResume when it does the refresh.
	 */
	private boolean wasPaused = false;

	/**
	 * Degrees applied to the output image; the display uses 360 minus this.
	 */
	private float rotation;

	private boolean openedFromGallery;

	/**
	 * showOverlay adds the dimmed circle and enables cropping; moveOverlay also lets the circle be
	 * moved and shifts the crop with the image view.
	 */
	private boolean showOverlay;
	private boolean moveOverlay;

	private PhotoEvaluationListener listener;

	/**
	 * Caller must not touch image afterwards: it is compressed to JPEG and then recycled here.
	 */
	public static PhotoEvaluationFragment newInstance(Bitmap image, boolean showOverlay, boolean moveOverlay, float rotation, boolean openedFromGallery) {
		PhotoEvaluationFragment photoEvaluationFragment = new PhotoEvaluationFragment();
		Bundle arguments = new Bundle();
		// Stored as JPEG bytes, so the image in the arguments is a compressed copy.
		arguments.putByteArray(IMAGE_ARG, BitmapUtil.toJpegBytes(image));
		image.recycle();
		arguments.putBoolean(SHOW_OVERLAY_ARG, showOverlay);
		arguments.putBoolean(MOVE_OVERLAY_ARG, moveOverlay);
		arguments.putFloat(ROTATE_ARG, rotation);
		arguments.putBoolean(OPENED_FROM_GALLERY_ARG, openedFromGallery);
		photoEvaluationFragment.setArguments(arguments);

		return photoEvaluationFragment;
	}

	@Override
	public void setArguments(Bundle arguments) {
		super.setArguments(arguments);
		// Decodes a fresh bitmap from the stored bytes; a missing IMAGE_ARG would throw here.
		this.image = BitmapFactory.decodeByteArray(arguments.getByteArray(IMAGE_ARG), 0, arguments.getByteArray(IMAGE_ARG).length);
		this.showOverlay = arguments.getBoolean(SHOW_OVERLAY_ARG);
		this.moveOverlay = arguments.getBoolean(MOVE_OVERLAY_ARG);
		this.rotation = arguments.getFloat(ROTATE_ARG);
		this.openedFromGallery = arguments.getBoolean(OPENED_FROM_GALLERY_ARG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Immersive sticky full screen, with the layout running under the navigation bar.
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		rootView = inflater.inflate(R.layout.fragment_photo_evaluation, container, false);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.image_options_panel).getLayoutParams();
		// Bottom margin equal to the navigation bar height keeps the options panel above that bar.
		layoutParams.setMargins(0, 0, 0, BitmapUtil.getNavigationBarHeight(rootView.getContext()));
		rootView.findViewById(R.id.image_options_panel).setLayoutParams(layoutParams);

		rootView.findViewById(R.id.use_image_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener may be null before setListener or after onDetach, so clicks are then
				// ignored.
				if (listener != null) {
					listener.onUseImage(getCroppedImage());
				}
			}
		});
		rootView.findViewById(R.id.new_image_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNewImage(openedFromGallery);
				}
			}
		});

		return rootView;
	}

	/**
	 * scale maps view pixels to bitmap pixels. For example, a 1080 px root, a 2160 px visible
	 * bitmap and a 300 px radius give scale 2, radius 600 and square 1200. x is 1080·2/2−600 =
	 * 480, and with a 1920 px height y is 1320. Needs attacher from onViewCreated. Note that it
	 * replaces the image field.
	 */
	private Bitmap getCroppedImage() {
		image = attacher.getVisibleRectangleBitmap();
		float scale = (float) image.getWidth() / rootView.getWidth();

		float radius = (float)Math.round(getResources().getDimension(R.dimen.overlay_circle_radius)) * scale;
		float squareDimension = radius * 2;
		float xWhereToCrop = (((float)rootView.getWidth() * scale) / 2) - radius;
		float yWhereToCrop = (((float)rootView.getHeight()* scale) / 2) - radius;

		if (showOverlay) {
			if (moveOverlay) {
				// With a movable circle the image view's position in its parent is subtracted;
				// these offsets are used as view pixels, without scale.
				int photoViewRootOffsetX = (int) attacher.getImageView().getX();
				int photoViewRootOffsetY = (int) attacher.getImageView().getY();
				xWhereToCrop = xWhereToCrop - photoViewRootOffsetX;
				yWhereToCrop = yWhereToCrop - photoViewRootOffsetY;
			}

			// If the square would run past any edge of the visible bitmap, the whole visible part
			// is returned, rotated but uncropped.
			if (   xWhereToCrop < 0
					|| yWhereToCrop < 0
					|| (yWhereToCrop + squareDimension) > image.getHeight()
					|| (xWhereToCrop + squareDimension) > image.getWidth()) {
				image = BitmapUtil.rotate(image, (int) rotation);
				return image;
			}

			// Crops the circle's bounding square; the circle's transparency is not applied here.
			image = Bitmap.createBitmap(image, (int) xWhereToCrop, (int) yWhereToCrop, (int) squareDimension, (int) squareDimension);
			image = BitmapUtil.rotate(image, (int) rotation);
			return image;
		} else {
			image = BitmapUtil.rotate(image, (int) rotation);
			return image;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ImageView imageView = (ImageView) view.findViewById(R.id.taken_image_view);
		// Shown rotated by 360 minus rotation, e.g. rotation 90 displays at 270; getCroppedImage
		// rotates the output by 90 to match.
		imageView.setImageBitmap(BitmapUtil.rotate(image, 360 - (int) rotation));
		imageView.refreshDrawableState();

		if (showOverlay) {
			view.measure(0, 0);
			int overlayColor = getResources().getColor(R.color.dark_gray_60);
			OverlayView overlay = new OverlayView(getActivity(), overlayColor);
			// The overlay fills the root and is added at child index 1, above the first child; it
			// takes no focus or clicks, so touches reach the image.
			ViewGroup.LayoutParams overlayViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			((RelativeLayout) view).addView(overlay, 1, overlayViewLayoutParams);
			overlay.setFocusable(false);
			overlay.setClickable(false);

			if (moveOverlay) {
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				float imageWidth = drawable.getIntrinsicWidth();
				float imageHeight = drawable.getIntrinsicHeight();
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int screenWidth = size.x;
				int screenHeight = size.y;
				int radius = Math.round(getResources().getDimension(R.dimen.overlay_circle_radius));

				// Rescales when either side is smaller than the circle's diameter or larger than
				// the screen, so the circle can fit over the image.
				if (      (imageWidth < (radius * 2))
					 	|| (imageHeight < (radius * 2))
						|| (imageWidth > screenWidth)
				 		|| (imageHeight > screenHeight)) {
					imageView.setImageBitmap(scaleDrawableToScreen(drawable));
				} else {
					imageView.setImageBitmap(drawable.getBitmap());
				}
			}
		}
		// Built last so it wraps the bitmap finally set on the view.
		attacher = new CircleOverlayAttacher(imageView, getActivity(), moveOverlay);
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * If the fragment was paused while shown in the SignUpActivity, refresh it
		 */
		if (wasPaused && getActivity().getClass().getCanonicalName().equals(SignUpActivity.class.getCanonicalName())) {
			wasPaused = false;
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.detach(this).attach(this).commit();
		}
	}

	/**
	 * The fragment was paused. The pause that onResume's detach causes is not counted, or the
	 * refresh would repeat without end.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (!isDetached()) {
			wasPaused = true;
		}
	}

	/**
	 * Portrait images are scaled to screen height and others to screen width, then padded if
	 * thinner than the circle's diameter. For example, 600×1200 on a 1080×1920 screen gives factor
	 * 1.6 and 960×1920. With radius 500 that is padded to 1000×1920 and drawn at x = 500−480 = 20.
	 */
	private Bitmap scaleDrawableToScreen(BitmapDrawable drawable) {
		Bitmap finalBitmap;
		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		int radius = Math.round(getResources().getDimension(R.dimen.overlay_circle_radius));

		if (imageWidth < imageHeight) {
			int finalLength = Math.round(imageWidth * ((float)screenHeight / (float)imageHeight));
			int finalHeight = Math.round(((float)screenHeight / (float)imageHeight) * imageHeight);
			Bitmap scaledImage = Bitmap.createScaledBitmap(drawable.getBitmap(), finalLength, finalHeight, false);
			if (finalLength < (radius * 2)) {
				// Transparent padding widens the bitmap to the circle's diameter, so the circle
				// never hangs past the image.
				finalBitmap = Bitmap.createBitmap(radius * 2, finalHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(finalBitmap);
				canvas.drawColor(Color.TRANSPARENT);
				canvas.drawBitmap(scaledImage, (finalBitmap.getWidth() / 2) - (finalLength / 2), 0, null);
			} else {
				finalBitmap = scaledImage;
			}
		} else {
			// Landscape or square example: 1200×600 on a 1080 px screen gives factor 0.9 and
			// 1080×540. With radius 500 it is padded to 1080×1000 and drawn at y = (1000−540)/2 =
			// 230.
			int finalLength = Math.round(((float)screenWidth / (float)imageWidth) * imageWidth);
			int finalHeight = Math.round(((float)screenWidth / (float)imageWidth) * imageHeight);
			Bitmap scaledImage = Bitmap.createScaledBitmap(drawable.getBitmap(), finalLength, finalHeight, false);
			if (finalHeight < (radius * 2)) {
				finalBitmap = Bitmap.createBitmap(finalLength, radius * 2, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(finalBitmap);
				canvas.drawColor(Color.TRANSPARENT);
				canvas.drawBitmap(scaledImage, 0, (((radius * 2) - finalHeight) / 2) , null);
			} else {
				finalBitmap = scaledImage;
			}
		}
		return finalBitmap;
	}

	public void setListener(PhotoEvaluationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the listener so clicks after detach are ignored.
		listener = null;
	}

	public interface PhotoEvaluationListener {
		void onUseImage(Bitmap image);
		void onNewImage(boolean openedFromGallery);
	}
}
