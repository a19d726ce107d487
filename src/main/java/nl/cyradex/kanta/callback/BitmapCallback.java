/*
 * Serializable callback that receives a loaded Bitmap through onBitmapLoaded.
 */
package nl.cyradex.kanta.callback;

import android.graphics.Bitmap;

import java.io.Serializable;

public abstract class BitmapCallback implements Serializable {

	public abstract void onBitmapLoaded(Bitmap bitmap);
}
