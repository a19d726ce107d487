/*
 * Shows a thumbnail in a circular image view from a map of inputs keyed by the KEY_ constants,
 * reading only the first map passed. The background step returns the cached bitmap for the blob
 * and rotation, or on a miss starts an asynchronous load into the view and returns null. The UI
 * step then shows the bitmap, falling back to the default avatar.
 */
package nl.cyradex.kanta.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;
import java.util.UUID;

import nl.cyradex.kanta.util.BitmapUtil;

public class ThumbnailTask extends AsyncTask<Map<Integer, Object>, Integer, Bitmap> {

  public static final int KEY_BLOB = 0;
  public static final int KEY_VIEW = 1;
  public static final int KEY_UUID = 2;
  public static final int KEY_ROTATION = 3;

  private String logTag = "KANTA " + this.getClass().getSimpleName();

  private CircleImageView imageView;
  /**
   * Set only when a UUID is passed; while null, the tag check in showThumbnail is skipped.
   */
  private UUID tagId;

  @Override
  protected Bitmap doInBackground(Map<Integer, Object>... keyValues) {
    return decodeThumbnail(keyValues);
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    showThumbnail(bitmap);
  }

  protected Bitmap decodeThumbnail(Map<Integer, Object>... keyValues) {

    if (keyValues[0].get(KEY_UUID) != null) {
      tagId = (UUID) keyValues[0].get(KEY_UUID);
    }

    imageView = (CircleImageView) keyValues[0].get(KEY_VIEW);

    if (keyValues[0].get(KEY_BLOB) != null) {
      byte[] thumbnail_blob = (byte[]) keyValues[0].get(KEY_BLOB);

      // The cache key covers the blob and the size handed to loadBitmapAsync, as BitmapLoadTask
      // stores it.
      int rotation = keyValues[0].get(KEY_ROTATION) != null ? (int)keyValues[0].get(KEY_ROTATION) : 0;
      Long thumbnailHash = BitmapUtil.sampledCacheKey(thumbnail_blob, rotation);
      Bitmap bitmap = BitmapUtil.getCachedBitmap(thumbnailHash);

      // On a miss null is returned, so showThumbnail applies the default avatar.
      if (bitmap == null) {
        BitmapUtil.loadBitmapAsync(imageView, thumbnail_blob, rotation, false);
      } else {
        return bitmap;
      }
    } else {
      Log.e(logTag, "THUMBNAIL_BLOB null");
    }
    return null;
  }

  protected void showThumbnail(Bitmap bitmap) {
    super.onPostExecute(bitmap);
    if (bitmap == null) {
      bitmap = BitmapUtil.getDefaultAvatar();
    }

    if (bitmap != null) {
      // When a UUID was given, the bitmap is applied only if the view still carries the tag this
      // task was started for.
      if (tagId == null || tagId.equals(imageView.getTag())) {
        imageView.setImageBitmap(bitmap);
      }
    }
  }
}
