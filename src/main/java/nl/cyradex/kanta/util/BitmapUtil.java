/*
 * Decodes, scales, rotates, flips and encodes bitmaps, and keeps a process-wide memory cache of
 * decoded images plus a default avatar. decodeBitmapCached and BitmapLoadTask both key one LRU
 * cache by MD5-derived longs: the first by the bytes alone, the second by the bytes followed by
 * the target size. loadDefaultAvatar has to run before decodeOrDefault or toThumbnailPng can fall
 * back to the avatar. Other helpers measure the screen and navigation bar, open an image picker
 * and set themed drawables on views.
 */
package nl.cyradex.kanta.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.logging.KantaException;

public class BitmapUtil {

	/**
	 * Matches the -1 that BitmapFactory writes to outWidth and outHeight when it cannot decode.
	 */
	public final static int NONE = -1;

	/**
	 * openImagePicker broadcasts this locally just before the picker opens, so local receivers
	 * registered for it learn that the picker is opening.
	 */
	public final static String ACTION_OPEN_PICKER = "action.open.picker";
	/**
	 * JPEG quality on the 0 to 100 scale, used by toJpegBytes.
	 */
	private static final int JPEG_QUALITY = 75;

	/**
	 * Stays null until loadDefaultAvatar runs, and getDefaultAvatar returns it as is.
	 */
	private static Bitmap DEFAULT_AVATAR = null;
	/**
	 * Keys are the first 64 bits of the MD5 of the encoded bytes (and of the target size for
	 * sampled decodes), so identical image data shares one entry whatever its source.
	 */
	private static LruCache<Long, Bitmap> BITMAP_CACHE = createBitmapCache();

	/**
	 * Cache capacity is counted in kilobytes, so sizeOf must report each bitmap in the same unit.
	 * Example: a 256 MB maximum heap gives 262144 KB, and an eighth of that is 32768 KB.
	 */
	private static LruCache<Long, Bitmap> createBitmapCache() {
		// Use an eighth of the maximum heap, in kilobytes.
		final int MEMORY_CLASS = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;
		return new LruCache<Long, Bitmap>(MEMORY_CLASS) {
			@Override
			protected int sizeOf(Long key, Bitmap bitmap) {
				return sizeInKb(key, bitmap);
			}

			// Pixel bytes are divided by 1024 with integer division. Example: a 100x100 ARGB_8888
			// bitmap holds 40000 bytes and counts as 39 KB.
			protected int sizeInKb(Long key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Decodes the bundled avatar. Call it before anything relies on the fallback in
	 * decodeOrDefault.
	 */
	public static void loadDefaultAvatar(Resources res)
    {
		DEFAULT_AVATAR = BitmapFactory.decodeResource(res, R.drawable.default_avatar);
	}

	public static Bitmap getDefaultAvatar()
    {
		return DEFAULT_AVATAR;
	}

    /**
     * Adds only when the key is absent, so the first bitmap stored under a key is the one kept.
     * The lookup also marks an existing entry as recently used.
     */
    public static void cacheBitmap(Long cacheKey, Bitmap bitmap) {
		if (getCachedBitmap(cacheKey) == null) {
			BITMAP_CACHE.put(cacheKey, bitmap);
		}

	}

    /**
     * Returns null on a miss. A hit counts as a use for eviction order.
     */
    public static Bitmap getCachedBitmap(Long bitmapHash) {
		return BITMAP_CACHE.get(bitmapHash);
	}

    /**
     * The key under which loadBitmapAsync caches the bitmap it decodes from these bytes at this size.
     */
    public static Long sampledCacheKey(byte[] data, int size) {
		// Hashes the bytes followed by the four bytes of size.
		return Hashing.md5().newHasher().putBytes(data).putInt(size).hash().asLong();
	}

	/**
	 * Synchronized on the class, so concurrent callers check, decode and store one at a time.
	 * While its entry stays cached, the same byte content is decoded only once here.
	 */
	public static synchronized Bitmap decodeBitmapCached(byte[] bitmapByteArray) throws KantaException {
		Bitmap bitmap = null;
		// A null array is logged and yields null rather than an exception, and decodeOrDefault
		// turns that null into the default avatar.
		if (bitmapByteArray == null) {
			Log.e(BitmapUtil.class.getCanonicalName(), "bitmapByteArray can't be null!");
		}
		else {
			// The key comes from the bytes alone, unlike sampledCacheKey, so the entry under it is
			// the full-size decode made here.
			Long hash = Hashing.md5().hashBytes(bitmapByteArray).asLong();

			bitmap = getCachedBitmap(hash);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);
				// BitmapFactory returns null for data it cannot decode. Throwing here keeps the
				// failure out of the cache.
				if (bitmap == null) {
					throw new KantaException("Bitmap is null");
				}
				cacheBitmap(hash, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the bytes, or takes the default avatar, then scales the longer side to 55 dp at the
	 * system display density and the other side in proportion, and encodes lossless PNG. Example
	 * at density 2.0: 55 * 2 + 0.5 = 110.5 truncates to 110, and a 400x200 image becomes 110x55.
	 */
	public static byte[] toThumbnailPng(byte[] bytes) {
		Bitmap bitmap = decodeOrDefault(bytes, Resources.getSystem());

		float desiredGroupThumbnailSizeDP = 55f;
		float desiredGroupThumbnailSize = desiredGroupThumbnailSizeDP * (Resources.getSystem().getDisplayMetrics().density) + 0.5f;

		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		int thumbWidth = (int) desiredGroupThumbnailSize;
		int thumbHeight = (int) desiredGroupThumbnailSize;
		if (bWidth > bHeight) {
			thumbHeight = (thumbHeight * bHeight) / bWidth;
		}
		else {
			thumbWidth = (thumbWidth * bWidth) / bHeight;
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Aims for 10% more than the requested height and keeps the aspect ratio. Example: height 100
	 * becomes 110, and a 300x200 image becomes 165x110.
	 */
	public static Bitmap scaleToHeight(Bitmap image, int height) {
		height = (int) (height * 1.10);
		int width = (int) Math.round((double) image.getWidth() / (double) image.getHeight() * (double) height);

		Bitmap scaledImage = Bitmap.createScaledBitmap(image, width, height, true);
		return scaledImage;
	}

	public static byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
		byte[] bytes = stream.toByteArray();
		return bytes;
	}

	/**
	 * The argument order must match BitmapLoadTask's INDEX constants; size and animate are boxed
	 * into the Object varargs. THREAD_POOL_EXECUTOR lets several loads decode in parallel instead
	 * of queuing on the serial default executor.
	 */
	public static void loadBitmapAsync(ImageView target, byte[] data, int size, boolean animate) {
		new BitmapLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target, data, size, animate);
	}

	/**
	 * createBitmap offsets the rotated result so it fits, with filtering on for smoother edges.
	 */
	public static Bitmap rotate(Bitmap source, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Returns 0 on devices with a permanent menu key or a hardware back key. Otherwise it returns
	 * the platform's navigation_bar_height dimension in pixels, or 0 when that resource does not
	 * exist.
	 */
	public static int getNavigationBarHeight(Context context) {
		int navigationBarHeight = 0;

		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		if (!hasMenuKey && !hasBackKey) {

			Resources resources = context.getResources();

			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

			if (resourceId > 0) {
				navigationBarHeight = resources.getDimensionPixelSize(resourceId);
			}
		}
		return navigationBarHeight;
	}

	/**
	 * Stretches the image to exactly the screen width and to the screen height plus the navigation
	 * bar, scaling each axis on its own, so the aspect ratio is not kept. The source bitmap is
	 * recycled, so callers must not use it afterwards. Example: a 540x1000 image on a 1080x1920
	 * screen with no bar scales by 2.0 and 1.92.
	 */
	public static Bitmap scaleToScreen(Bitmap originalImage, Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int navigationBarHeight = getNavigationBarHeight(context);

		int screenWidth = size.x;
		int screenHeight = size.y + navigationBarHeight;

		Bitmap target = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

		float xScale = ((float) screenWidth) / originalImage.getWidth();
		float yScale = ((float) screenHeight) / originalImage.getHeight();

		Matrix matrix = new Matrix();
		matrix.setScale(xScale, yScale, 0, 0);

		// Create Canvas object for drawing on
		// with the same dimensions as the visible screen
		Canvas canvas = new Canvas(target);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(originalImage, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		originalImage.recycle();
		return target;
	}

	/**
	 * Mirrors left to right; createBitmap shifts the negatively scaled result back into positive
	 * coordinates. Filtering is off, since a pure mirror maps pixels one to one.
	 */
	public static Bitmap flipHorizontal(Bitmap original) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
	}

	/**
	 * Returns the decoded image, or the default avatar when the bytes are null or cannot be
	 * decoded. That avatar is null until loadDefaultAvatar runs.
	 */
	public static Bitmap decodeOrDefault(byte[] isFromPartner, Resources resources) {
		Bitmap bitmap = getDefaultAvatar();
		try {
			Bitmap decoded = decodeBitmapCached(isFromPartner);
			if (decoded != null) {
				bitmap = decoded;
			}
		}
		catch (KantaException e) {
			// fall back to the default avatar
		}
		return bitmap;
	}

	/**
	 * Sends ACTION_OPEN_PICKER through the local broadcast manager, then launches a chooser for
	 * any image type, limited to content on the device. The pick arrives in the activity's
	 * onActivityResult under REQUEST_CODE.
	 */
	public static void openImagePicker(Activity context, int REQUEST_CODE) {
		Intent intent = new Intent(ACTION_OPEN_PICKER);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		Intent takePictureIntent = new Intent();
		takePictureIntent.setType("image/*");
		takePictureIntent.setAction(Intent.ACTION_GET_CONTENT);
		takePictureIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		context.startActivityForResult(Intent.createChooser(takePictureIntent, ""), REQUEST_CODE);
	}

	public static void setImageResource(Context context, ImageView imageView, int resource) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Themed drawable lookup is only available from Lollipop on
			imageView.setImageDrawable(context.getResources().getDrawable(resource, context.getTheme()));
		}
		else {
			imageView.setImageDrawable(context.getResources().getDrawable(resource));
		}
	}

	/**
	 * A bounds-only decode of readable image data fills both fields, so true means the data parsed
	 * as an image.
	 */
	public static boolean hasBounds(BitmapFactory.Options options) {
		return options.outWidth != NONE && options.outHeight != NONE;
	}

	/**
	 * inJustDecodeBounds reads only dimensions, so this check allocates no pixel memory.
	 */
	public static boolean canDecodeFile(FileDescriptor fileDescriptor) {
		// Read the bounds only.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		return hasBounds(options);
	}

	/**
	 * Makes two passes over the same array: the first reads only dimensions into options, and the
	 * second decodes with the power-of-two sample size chosen from them. Returns null if the data
	 * cannot be decoded.
	 */
	public static Bitmap decodeSampledBytes(byte[] data, int minSize) {
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// Calculate inSampleSize
		int sampleSize = calculateSampleSize(options, minSize);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decode a file to a Bitmap of an appropriate size. Scaling will be proportional to maintain the original ratio.
	 *
	 * @param fileDescriptor
	 *            the file to handle
	 * @param minSize
	 *            the size that the longest side is halved down to.
	 *
	 * @return Bitmap scaled down to the appropriate size.
	 */
	public static Bitmap decodeSampledFile(FileDescriptor fileDescriptor, int minSize) {
		// Read options only.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		// Calculate inSampleSize
		int sampleSize = calculateSampleSize(options, minSize);

		// Decode a new Bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	/**
	 * Doubles the sample size while the halved longest side still exceeds minSize, so the result
	 * is a power of two and the longest side divided by it is at most minSize. Example: a longest
	 * side of 4000 with minSize 1000 goes 4000, 2000, 1000 and gives 4, while 1500 gives 2 and
	 * decodes at 750. After a failed bounds decode both sides are -1 and the result is 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int minSize) {
		int sampleSize = 1;
		final int longestSide = options.outWidth <= options.outHeight ? options.outHeight : options.outWidth;
		for (int size = longestSide; size > minSize; size /= 2) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * The minimum screen dimension in pixels, includes navigation bar.
	 */
	public static int getMinScreenDimension(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		size.y += getNavigationBarHeight(activity);
		return size.y > size.x ? size.x : size.y;
	}

	/**
	 * Decodes a downsampled bitmap off the main thread and then shows it on the view. target and
	 * animate are written in doInBackground and read in onPostExecute; AsyncTask orders those two
	 * calls, and each task instance serves one load.
	 */
	private static class BitmapLoadTask extends AsyncTask<Object, Integer, Bitmap> {
		/**
		 * Positions of the arguments passed by loadBitmapAsync.
		 */
		private final int INDEX_VIEW = 0;
		private final int INDEX_BYTES = 1;
		private final int INDEX_SIZE = 2;
		private final int INDEX_ANIMATE = 3;

		private ImageView target;
		private boolean animate;

		@Override
		protected Bitmap doInBackground(Object... args) { return decodeInBackground(args); }

		@Override
		protected void onPostExecute(Bitmap result) { showBitmap(result); }

		/**
		 * A ClassCastException from a wrongly ordered argument is logged and yields null. If the
		 * failure came on the view cast, target stays null and showBitmap does nothing.
		 */
		protected Bitmap decodeInBackground(Object... args) {
			Bitmap out = null;

			try {
				target = (ImageView)args[INDEX_VIEW];
				byte[] data = (byte[])args[INDEX_BYTES];
				int size = (int)args[INDEX_SIZE];
				animate = (boolean)args[INDEX_ANIMATE];

				Long hash = sampledCacheKey(data, size);

				// With size 0 or less nothing is decoded, so the view receives a null bitmap and
				// its current image is cleared.
				if (size > 0) {
					out = decodeSampledBytes(data, size);
					// The cache key also covers the requested size, so decodeBitmapCached on the
					// same bytes never returns this downsampled bitmap.
					if (out != null) { cacheBitmap(hash, out); }
				}
			}
			catch (ClassCastException e) {
				ErrorLogger.logError(getClass().getCanonicalName(), e.getMessage(), e);
			}
			return out;
		}

		/**
		 * Runs on the main thread. The bitmap is set first, then alpha is animated from 0 to 1
		 * over 500 ms.
		 */
		protected void showBitmap(Bitmap result) {
			super.onPostExecute(result);
			if (target == null) { return; }

			if (animate) {
				Log.d(getClass().getCanonicalName(), "ANIMATE ON COMPLETE");
				ObjectAnimator fadeIn = ObjectAnimator.ofFloat(target, View.ALPHA.getName(), 0, 1);
				fadeIn.setDuration(500);
				target.setImageBitmap(result);
				fadeIn.start();
			}
			else {
				target.setImageBitmap(result);
			}
		}
	}

}
