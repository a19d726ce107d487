package nl.cyradex.androidformulieren;

import android.content.Context;

/**
 * Process-wide singleton. The instance keeps the application Context of the first getInstance call, and
 * later callers' contexts are ignored.
 */
public class DensityConverter {

    private Context context;
    private static DensityConverter instance;

    private DensityConverter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DensityConverter getInstance(Context context) {
        if (instance == null) {
            instance = new DensityConverter(context);
        }
        return instance;
    }

    /**
     * Multiplies by display density and rounds. For example, 10 at density 1.5 gives 15, and 3 at
     * 1.5 gives round(4.5)=5.
     */
    public int pxIntToDp(int px) {
        return Math.round(px * context.getResources().getDisplayMetrics().density);
    }

    public float pxFloatToDp(float px) {
        return px * context.getResources().getDisplayMetrics().density;
    }
}
