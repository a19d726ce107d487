/*
 * Runs a camera preview on a SurfaceView and turns a captured JPEG into an oriented Bitmap for a
 * PhotoListener, with subclasses choosing the camera id for a facing and whether a circular
 * overlay is drawn. onResume opens the camera and onPause stops and releases it; surfaceCreated
 * stores the holder and starts the preview, and startPreview sets display orientation, then sizes,
 * before attaching the surface. A DeviceOrientationListener created in onAttach rotates the
 * on-screen controls and supplies the device angle frozen at takePicture, which processPicture
 * adds to the display orientation and rotation to decide how far to turn the image.
 */
package nl.cyradex.kanta.fragment.photo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.util.BitmapUtil;

/**
 * Basic camera component.
 */

abstract public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    private Camera camera;

    private DeviceOrientationListener orientationListener;

    public final static int CAMERA_FRONT = 0;

    public final static int CAMERA_BACK = 1;

    /**
     * -1 means no camera has been chosen yet; onResume and configureDisplayOrientation fill it in
     * lazily and later calls reuse it.
     */
    private int cameraId = -1;

    private SurfaceHolder surfaceHolder;

    private CameraPreview preview;

    private Camera.Size previewSize;

    private Camera.Size pictureSize;

    private PhotoListener pictureListener;

    /**
     * getClass() is the runtime subclass, so log lines carry the concrete fragment's name.
     */
    private String logTag = "KANTA " + getClass().getSimpleName();

    /**
     * One of CAMERA_FRONT or CAMERA_BACK; passed to findCameraId and read by processPicture to
     * decide on mirroring.
     */
    private int facing;

    /**
     * Degrees handed to Camera.setDisplayOrientation, reused by processPicture when rotating the
     * captured image.
     */
    private int displayOrientation;

    /**
     * Screen rotation in degrees (0, 90, 180 or 270) at the last configureDisplayOrientation call.
     */
    private int displayRotation;

    public CameraFragment (final int facing) {
        this.facing = facing;
    }

    /**
     * Receives the JPEG callback of camera.takePicture; a null data array is ignored, so the
     * listener is not called for it.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken (final byte[] data, final Camera camera) {
            if (data != null) {
                Log.d(logTag, "Picture taken");

                processPicture(data);
            }
        }
    };

    
    /**
     * Maps each angle to the rotation the controls need (90 to -90, 270 to 90, anything else,
     * including -1 and 180, to 0) and animates from the to value to the from value. onAttach
     * passes the current orientation as from and the previous one as to, so turning from 0 to 90
     * animates the controls from 0 to -90 degrees.
     */
    private void updateIconRotation(int from, int to){
		
    	int fromint =0;
    	int toint  = 0;
    	switch (from) {
		case 90:
			fromint = -90;
			break;

		case 270:
			fromint = 90;
			break;

		default:
			fromint = 0;
			break;
		}
    	switch (to) {
		case 90:
			toint = -90;
			break;

		case 270:
			toint = 90;
			break;

		default:
			toint = 0;
			break;
		}
    	
		// The views are looked up in the activity on every call; when take_picture_icon is absent
		// nothing is animated.
		ImageView takePictureIcon = (ImageView) getActivity().findViewById(R.id.take_picture_icon);
		TextView galleryText = (TextView) getActivity().findViewById(R.id.gallery_text);
		ImageView switchCameraIcon = (ImageView) getActivity().findViewById(R.id.switch_camera_icon);
		TextView avatarText = (TextView) getActivity().findViewById(R.id.avatar_text);
		if (takePictureIcon != null) {
			galleryText.startAnimation(createRotateAnimation(toint, fromint));
			takePictureIcon.startAnimation(createRotateAnimation(toint, fromint));
			switchCameraIcon.startAnimation(createRotateAnimation(toint, fromint));
			avatarText.startAnimation(createRotateAnimation(toint, fromint));
		}
	}

	private RotateAnimation createRotateAnimation(int from, int to){
		// Rotates about the view's own centre over 250 ms, and fill-after keeps the final angle
		// instead of snapping back.
		RotateAnimation ra = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(250);
        ra.setFillAfter(true);
        return ra;
	}

    

    @Override
    public void onAttach (final Activity activity) {
        super.onAttach(activity);

        // The listener calls onRotationChanged before updating its previous orientation, so both
        // values read here describe the change that just happened.
        orientationListener = new DeviceOrientationListener(activity) {
            @Override
            public void onRotationChanged () {
            	updateIconRotation(orientationListener.getCurrentOrientation(), orientationListener.getPreviousOrientation());
            }
        };
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The preview view is the whole fragment layout; registering this fragment as holder
        // callback makes surfaceCreated start the preview once the surface exists.
        preview = new CameraPreview(getActivity());

        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume () {
        super.onResume();

        orientationListener.enable();

        try {
            // The camera id is resolved once per fragment and kept across pause and resume; only
            // the Camera object is reopened.
            if (cameraId == -1) {
                cameraId = findCameraId(facing);
            }

            if (camera == null) {
                camera = Camera.open(cameraId);
            }

            if (camera != null) {
                startPreview();
            }

        } catch (Exception exc) {
            // A failed open is only logged; camera stays null, so onPause skips it and the next
            // onResume tries again.
            Log.e(logTag, "Can't open camera with id " + cameraId, exc);
        }
    }

    @Override
    public void onPause () {
        super.onPause();

        orientationListener.disable();

        if (camera != null) {
            // Stopping the preview before release, then clearing the field, makes the next
            // onResume open a fresh Camera.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Start or restart the camera preview
     */
    public synchronized void startPreview () {
        // Orientation is configured before parameters and the preview display is set before
        // startPreview; any exception, including one from a null camera, is logged rather than
        // thrown.
        try {

            configureDisplayOrientation();

            configureParameters();

            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception exception) {
            Log.e(logTag, "Can't start camera preview due to Exception", exception);
        }
    }

    /**
     * Stop a preview of the camera
     */
    public synchronized void stopPreview () {
        try {
            // Failures are logged and swallowed, so onPause and switchCameraFrontBack go on to
            // release the camera.
            camera.stopPreview();
        } catch (Exception exception) {
           Log.i(logTag, "Exception during stopping camera preview");
        }
    }

    /**
     * Switches only when neither findCameraId(CAMERA_FRONT) nor findCameraId(CAMERA_BACK) is -1 and returns the facing in use
     * afterwards; an id matching neither facing reopens the same camera.
     */
    public int switchCameraFrontBack () {

        // Both facings must resolve to a camera; otherwise nothing changes and the current facing
        // is returned.
        if (findCameraId(CAMERA_FRONT) != -1 && findCameraId(CAMERA_BACK) != -1) {

            // Orientation updates are paused while the camera is swapped, and the old camera is
            // stopped and released before the other id is opened.
            orientationListener.disable();

            stopPreview();

            camera.release();
            camera = null;

            if (cameraId == findCameraId(CAMERA_FRONT)) {
                cameraId = findCameraId(CAMERA_BACK);

                CameraFragment.this.facing = CAMERA_BACK;

            } else {
                if (cameraId == findCameraId(CAMERA_BACK)) {
                    cameraId = findCameraId(CAMERA_FRONT);
                    CameraFragment.this.facing = CAMERA_FRONT;
                }
            }

            // If Camera.open throws, the exception reaches the caller with camera still null and
            // the orientation listener disabled.
            camera = Camera.open(cameraId);
            
            startPreview();

            orientationListener.enable();
        }

        return this.facing;
    }

    public void configureDisplayOrientation () {

        // Falls back to the back camera when no id was chosen yet.
        if (cameraId == -1) {
            cameraId = findCameraId(CAMERA_BACK);
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads the sensor's mounting angle and facing for the chosen id, then the current screen
        // rotation.
        Camera.getCameraInfo(cameraId, info);

        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
            default:
                break;
        }

        // Front cameras mirror, so the sum is negated: sensor 270 with the screen at 90 gives (360
        // - 0) % 360 = 0. Back cameras subtract the screen angle: sensor 90 with the screen at 0
        // gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else { // back-facing
            this.displayOrientation = (info.orientation - degrees + 360) % 360;
        }

        this.displayRotation = degrees;
        // Needs an open camera; with a null camera this throws, which startPreview catches.
        camera.setDisplayOrientation(this.displayOrientation);
    }

    public void configureParameters () {
        Camera.Parameters parameters = camera.getParameters();
        // selectPictureSize runs first and its result goes into the previewSize field, because
        // hasMatchingAspectRatio, used while choosing the preview size, reads that field; the
        // preview ratio is therefore matched against the chosen picture size.
        previewSize = this.selectPictureSize(parameters);
        pictureSize = this.selectPreviewSize(parameters);

        // The two fields hold each other's results, so the preview gets the selectPreviewSize size
        // and the picture the selectPictureSize size.
        parameters.setPreviewSize(pictureSize.width, pictureSize.height);
        parameters.setPictureSize(previewSize.width, previewSize.height);

        // Continuous-picture focus is set only when the device lists it; otherwise the default
        // focus mode stays.
        for (final String focus : parameters.getSupportedFocusModes()) {
            if (focus.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }

        // Nothing reaches the camera until this call; a rejected combination throws here, and
        // startPreview catches it.
        camera.setParameters(parameters);

    }

   
    private Camera.Size selectPreviewSize (final Camera.Parameters parameters) {
        final List<Camera.Size> previewSize = parameters.getSupportedPreviewSizes();
        final Camera.Size optimalReturn = getOptimalSize(previewSize, true);

        // Also gives the preview view this size's aspect ratio, which its onMeasure uses.
        preview.setPreviewSize(optimalReturn);

        // This falls back to the first size found
        return optimalReturn;
    }
    
    private Camera.Size selectPictureSize (final Camera.Parameters parameters) {
        final List<Camera.Size> pictureSize = parameters.getSupportedPictureSizes();
        final Camera.Size optimalReturn = getOptimalSize(pictureSize, false);

        // This falls back to the first size found
        return optimalReturn;
    }
    
    
    
    /**
     * Picks from the camera's supported sizes the one whose height/width ratio is closest to the
     * display's, widest on ties; ratioonly further restricts to sizes accepted by
     * hasMatchingAspectRatio.
     */
    protected Camera.Size getOptimalSize(final List<Camera.Size> pictureSize,
                                         final boolean ratioonly) {

        final Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE))
                                                                                                      .getDefaultDisplay();

        final Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Swapping makes width the short side, so the target does not depend on the current screen
        // rotation.
        if (size.x > size.y) {
            height = size.x;
            width = size.y;
        }
        // A 1080 x 1920 display gives a target of 0.5625.
        final double targetRatio = (double)width / (double)height;

        Camera.Size optimalSize = null;
        // Starting at 1 means a size whose ratio differs by more than 1 is never chosen.
        double minDiff = 1;

        // Sorts the caller's list in place by ascending width, so later candidates are at least as
        // wide as earlier ones.
        Collections.sort(pictureSize, new Comparator() {
            @Override
            public int compare (final Object lhs, final Object rhs) {
                return compareWidths((Camera.Size)lhs, (Camera.Size)rhs);
            }

            public int compareWidths (final Camera.Size lhs, final Camera.Size rhs) {
                if (lhs.width < rhs.width) {
                    return -1;
                } else if (lhs.width > rhs.width) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        for (final Camera.Size size2 : pictureSize) {
            final double ratio = (double)size2.height / (double)size2.width;
            if (optimalSize != null && size2.width < optimalSize.width) {
                continue;
            }
            if (size2.width > 4096 || size2.height > 4096) {
                continue;
            }

            if (ratioonly && !hasMatchingAspectRatio(size2)) {
                continue;
            }
            // The <= lets a later, wider size with an equal difference replace the best: with
            // 640x480 (0.75), 1280x720 and 1920x1080 (both 0.5625) against 0.5625, the result is
            // 1920x1080.
            if (Math.abs(ratio - targetRatio) <= minDiff) {
                optimalSize = size2;
                minDiff = Math.abs(ratio - targetRatio);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The narrowest size after sorting; an empty list throws IndexOutOfBoundsException
            // here.
            return pictureSize.get(0);
        }
        return optimalSize;
    }
    
    
    
   
    /**
     * Compares ratios as truncated percentages against the size in the previewSize field, which
     * configureParameters fills with the chosen picture size first: 1920x1080 and 1280x720 both
     * give 56 and match, while 640x480 gives 75.
     */
    private boolean hasMatchingAspectRatio(final Camera.Size size) {
        float aspectRatioWidth = ((float)this.previewSize.width);
        float aspectRatioHeight = ((float)this.previewSize.height);

      int aspectRatio = (int)((aspectRatioHeight/aspectRatioWidth)*100);
      int aspectRatioCheckShortWide = (int)((size.height/((float)size.width))*100);

        return aspectRatio == aspectRatioCheckShortWide;
    }

    public void takePicture (final PhotoListener pictureListener) {
        if (camera != null) {

            this.pictureListener = pictureListener;

            // Freezes the device angle now, so processPicture rotates for the pose at the shutter
            // press rather than when the JPEG arrives.
            orientationListener.snapshotOrientation();

            // Only the JPEG callback is passed; the result arrives later in pictureCallback.
            camera.takePicture(null, null, pictureCallback);
        } else {
            Log.e(logTag, "Camera is null");
        }
    }

    private void processPicture (final byte[] data) {

        // Decodes the JPEG sampled against the shorter screen side, then mirrors front-camera
        // shots before rotating.
        int screenDimension = BitmapUtil.getMinScreenDimension(getActivity());
        Bitmap bitmap = BitmapUtil.decodeSampledBytes(data, screenDimension);

        if (this.facing == CAMERA_FRONT) {
        	bitmap = BitmapUtil.flipHorizontal(bitmap);
        }
        // Sums three angles modulo 360: display orientation 90, stable orientation 0 and screen
        // rotation 0 give 90, while 90 + 270 + 0 gives 0.
        int rotation =
                       (displayOrientation + orientationListener.getStableOrientation() + displayRotation) % 360;
        bitmap = BitmapUtil.rotate(bitmap, rotation);

            // pictureListener is the one passed to the latest takePicture.
            this.pictureListener.onPhotoReady(bitmap);

    }

    public CameraPreview getPreview () {
        return preview;
    }

    @Override
    public void surfaceCreated (final SurfaceHolder surfaceHolder) {
        // Keeps the holder for startPreview, which attaches it to the camera.
        this.surfaceHolder = surfaceHolder;

        startPreview();
    }

    @Override
    public void surfaceChanged (final SurfaceHolder surfaceHolder, final int i, final int i2, final int i3) {

    }

    @Override
    public void surfaceDestroyed (final SurfaceHolder surfaceHolder) {

    }

    /**
     * Maps CAMERA_FRONT or CAMERA_BACK to a camera id; switchCameraFrontBack treats -1 as no such
     * camera.
     */
    abstract protected int findCameraId (final int facing);

    /**
     * When true, CameraPreview clears a circle instead of drawing normally.
     */
    abstract protected boolean isOverlayEnabled();

    /**
     * SurfaceView that keeps the preview's aspect ratio when measured and, with the overlay
     * enabled, clears a circle from its drawing.
     */
    private class CameraPreview extends SurfaceView {
        private Camera.Size previewSize;
        /**
         * Height over width; 3/4 until setPreviewSize supplies the real size.
         */
        private double aspectRatio = 3.0d / 4.0d;

        public CameraPreview (final Context pContext) {
            super(pContext);
        }

        public CameraPreview (final Context pContext, final AttributeSet pAttrs) {
            super(pContext, pAttrs);
        }

        public CameraPreview (final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
            super(pContext, pAttrs, pDefStyle);
        }

        @Override
        protected void onMeasure (final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
            int height = MeasureSpec.getSize(pHeightMeasureSpec);
            int width = MeasureSpec.getSize(pWidthMeasureSpec);

            // Shrinks whichever side is too long: with ratio 0.75 in a 1080 x 1920 space, 1080 is
            // not above 1440, so height becomes 1440; the + 0.5 rounds to the nearest pixel.
            if (width > height * aspectRatio) {
                width = (int)(height * aspectRatio + 0.5);
            } else {
                height = (int)(width / aspectRatio + 0.5);
            }

            setMeasuredDimension(width, height);
        }
        
        @Override
        public void draw(final Canvas canvas) {
        	if (isOverlayEnabled()){
        		Path path = new Path();
        		 // The CLEAR xfermode erases the pixels inside the circle, and setZOrderOnTop
        		 // places the surface above the window.
        		 path.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, Path.Direction.CW);

                 Paint paint = new Paint();
                 paint.setAntiAlias(true);
                 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                 canvas.drawPath(path, paint);
                 setZOrderOnTop(true); 
       		}else {
       			super.draw(canvas);
       		}
        }
        
        @Override
        protected void dispatchDraw(final Canvas canvas) {
        	if (isOverlayEnabled()){
        		Path path = new Path();
        		// dispatchDraw takes the circle radius from resources, whereas draw uses half the
        		// canvas width.
        		float radius = getResources().getDimension(R.dimen.overlay_circle_signup_radius);
                path.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, Path.Direction.CW);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                canvas.drawPath(path, paint);
                setZOrderOnTop(true);
       		}else {		
                super.dispatchDraw(canvas);
            }
        }

        public void setPreviewSize (final Camera.Size previewSize) {
            this.previewSize = previewSize;
            // Stored as height over width, so 1920x1080 gives 0.5625.
            this.aspectRatio = previewSize.height / ((double)previewSize.width);
        }

        public int getPreviewWidth () {
            return previewSize.width;
        }

    }


    public float getOrientation(){
    	// Returns 0 before onAttach has created the listener.
    	return orientationListener != null ? orientationListener.getCurrentOrientation() : 0;
    }

}
