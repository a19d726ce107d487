/*
 * Chooses which hardware camera a CameraFragment opens during sign-up, by facing, and turns off
 * the camera overlay.
 */
package nl.cyradex.kanta.fragment.e;

import android.hardware.Camera;

import nl.cyradex.kanta.fragment.photo.CameraFragment;

public class SignUpCameraFragment extends CameraFragment {

    public static final int FACING_BACK = 1;

    public SignUpCameraFragment(final int cameraFacingValue) {
        super(cameraFacingValue);
    }

    /**
     * Scans every camera and keeps the last index whose facing matches the request, so with front
     * cameras at 0 and 2, CAMERA_FRONT gives 2. Returns -1 when none matches or the value is
     * neither CAMERA_FRONT nor FACING_BACK.
     */
    @Override
    protected int findCameraId(final int cameraFacingValue) {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            switch (cameraFacingValue) {
            case CAMERA_FRONT:
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
                break;
            case FACING_BACK:
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
                break;
            }
        }
        return cameraId;
    }

    @Override
    protected boolean isOverlayEnabled() {
        return false;
    }

}
