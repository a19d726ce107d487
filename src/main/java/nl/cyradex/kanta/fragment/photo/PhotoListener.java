package nl.cyradex.kanta.fragment.photo;

import android.graphics.Bitmap;

/**
 * Interface to communicate each time there is a new photo.
 */

public interface PhotoListener {

    /**
     * CameraFragment calls this with the decoded and rotated bitmap for each picture that returns
     * data.
     */
    public void onPhotoReady (Bitmap bitmap);
}
