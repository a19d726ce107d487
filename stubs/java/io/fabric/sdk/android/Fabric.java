package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric, not served): with() keeps the application context and the kits
 * it was given; the kits (here Crashlytics) need no further start-up.
 */
public class Fabric {
    private static Fabric instance;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(context.getApplicationContext(), Arrays.asList(kits));
        }
        return instance;
    }
}
