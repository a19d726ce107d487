package nl.cyradex.kanta.database;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;

import nl.cyradex.kanta.manager.ParticipantManager;

/**
 * Robolectric gives each test a new application and data directory but keeps static fields; a device starts a new
 * process. This closes the database and drops the singletons that hold it, so the next test opens its own.
 */
public final class FreshDatabase {

    public static void close() throws Exception {
        OpenHelperManager.releaseHelper();
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, ParticipantManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
