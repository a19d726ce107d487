/*
 * Turns sensor orientation readings into right angles, calls the abstract onRotationChanged each
 * time the rounded angle changes, and keeps a copy taken by snapshotOrientation for later use.
 * enable and disable, inherited from OrientationEventListener, control whether readings arrive.
 */
package nl.cyradex.kanta.fragment.photo;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Listen to changes on the device orientation.
 */
public abstract class DeviceOrientationListener extends OrientationEventListener {

    private int orientation = 0;

    private int stableOrientation = 0;

    /**
     * -1 until the first reading, so the first known angle always triggers onRotationChanged.
     */
    private int previousOrientation = -1;

    public DeviceOrientationListener (final Context pContext) {
        super(pContext, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onOrientationChanged (final int pInt) {

        // Unknown orientation
        if (pInt != -1) {

            // Round the value to the nearest right angle.
            orientation = this.roundToRightAngle(pInt);

            // The callback runs before previousOrientation is updated, so during it
            // getPreviousOrientation still returns the old angle.
            if (orientation != previousOrientation) {
                onRotationChanged();
                previousOrientation = orientation;
            }
        }

    }

    private int roundToRightAngle (final int pInt) {

        // Boundaries belong to the lower range: 45 gives 0, 46 gives 90, 315 gives 270 and 316
        // gives 0.
        if (pInt > 315 || pInt <= 45) {
            return 0;
        } else {
            if (pInt > 45 && pInt <= 135) {
                return 90;
            }
        }

        if (pInt > 135 && pInt <= 225) {
            return 180;
        }
        if (pInt > 225 && pInt <= 315) {
            return 270;
        }

        throw new RuntimeException("The physics as we know them are no more. Watch out for anomalies.");
    }

    public void snapshotOrientation () {
        stableOrientation = orientation;
    }

    public int getStableOrientation () {
        return stableOrientation;
    }

    public int getCurrentOrientation () {
        return orientation;
    }

    public int getPreviousOrientation () {
        return previousOrientation;
    }

    abstract public void onRotationChanged ();
}
