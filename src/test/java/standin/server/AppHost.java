package standin.server;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaConnectService;
import nl.cyradex.kanta.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app here, as Android would: the stand-in server on a loopback port with the app's
 * server setting pointed at it, KantaConnectService created and handed to the app's bindService, the launcher
 * activity that the manifest declares, and the activities the app starts after it.
 */
public final class AppHost {

    public final StandInServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity activity;
    private ActivityController<? extends Activity> controller;

    public AppHost() throws Exception {
        server = WireClient.startServer();
        Intent bind = new Intent(app, KantaConnectService.class);
        KantaConnectService service = Robolectric.buildService(KantaConnectService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KantaConnectService.class), service.onBind(bind));
        // the device: a front camera, which the user has let the app use
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = controller;
            if (previous != null) previous.pause();
            controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            controllers.put(activity, controller);
            if (previous != null) {
                previous.stop();
                if (previous.get().isFinishing()) previous.destroy();
            }
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the activity the current one started, if any. */
    public Activity follow() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** J1 as a user does it: names, the default avatar, confirm; returns once the main screen is up. */
    public void signUp(String firstName, String familyName) throws Exception {
        ((TextView) activity.findViewById(R.id.text_signup_first_name)).setText(firstName);
        ((TextView) activity.findViewById(R.id.text_signup_family_name)).setText(familyName);
        activity.findViewById(R.id.button_signup_name_next).performClick();
        idle();
        activity.findViewById(R.id.avatar_text).performClick();
        idle();
        activity.findViewById(R.id.button_signup_done).performClick();
        waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        follow();
    }

    /** The name the server holds for a registered user, or null. */
    public String registeredName(String userId) {
        StandInServer.User user = server.registeredUser(userId);
        return user == null ? null : user.firstName + " " + user.familyName;
    }

    /** Runs the main looper until the condition holds (background work runs on its own threads meanwhile). */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (buttons included) of the current activity. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the current activity's window into a PNG. */
    public File screenshot(File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    /**
     * The current activity has finished (Back or its own finish()): Android returns to the given earlier one, hands
     * it the finished one's result when it asked for one, resumes it and destroys the finished one.
     */
    public Activity back(Activity previous) {
        ActivityController<? extends Activity> finished = controller;
        finished.pause();
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(previous).getNextStartedActivityForResult()) != null; ) {
            if (finished.get().getComponentName().equals(started.intent.getComponent())) request = started;
        }
        if (request != null) {
            shadowOf(previous).receiveResult(request.intent, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
        }
        controller = controllers.get(previous).restart().resume();
        activity = previous;
        finished.stop().destroy();
        idle();
        return activity;
    }

    /**
     * The user leaves the app (Home): the current activity is paused and stopped. When the app then stops its connect
     * service (no activity holds it), Android destroys the service, as Robolectric does not.
     */
    public void leave() {
        controller.pause().stop();
        idle();
        if (shadowOf(app).getNextStoppedService() != null) KantaConnectService.instance.onDestroy();
    }

    /** The user comes back to the app: the activity left on top restarts and resumes. */
    public void comeBack() {
        controller.restart().resume();
        idle();
    }
}
