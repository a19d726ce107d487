package standin.server;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaConnectService;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.manager.ParticipantManager;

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
    private final KantaConnectService connectService;

    public AppHost() throws Exception {
        server = WireClient.startServer();
        Intent bind = new Intent(app, KantaConnectService.class);
        connectService = Robolectric.buildService(KantaConnectService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KantaConnectService.class), connectService.onBind(bind));
        // the device: a front camera, which the user has let the app use
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // and its id, which a device always has (DatabaseHelper.getPassword hashes it)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = controller == null || controller.get().isDestroyed() ? null : controller;
            if (previous != null) previous.pause();
            controller = Robolectric.buildActivity(type, intent).create();
            // as Android does, an activity that finishes in onCreate is destroyed without being started
            if (controller.get().isFinishing()) controller.destroy();
            else controller.start().postCreate(null).resume().visible();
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

    /** Follows the activity the current one started, if any (system screens, such as the permission request, are passed by). */
    public Activity follow() {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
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

    /** The launcher, then J1 as "An Jansen"; returns on the main screen. */
    public AppHost startSignedUp() throws Exception {
        launch();
        follow();
        signUp("An", "Jansen");
        return this;
    }

    /** The name the server holds for a registered user, or null. */
    public String registeredName(String userId) {
        StandInServer.User user = server.registeredUser(userId);
        return user == null ? null : user.firstName + " " + user.familyName;
    }

    /** Runs the main looper until the condition holds (background work runs on its own threads meanwhile). */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 120000;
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

    /** The names the shown Contacts tab lists. */
    public List<String> contactNames() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contact_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.contact_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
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

    /** What the scanner library's decoder thread hands the shown BarcodeView once it has read a QR code in a camera frame. */
    public void scan(String text) throws Exception {
        BarcodeView view = (BarcodeView) activity.findViewById(R.id.barcode_scanner);
        Field resultHandler = BarcodeView.class.getDeclaredField("resultHandler");
        resultHandler.setAccessible(true);
        Message.obtain((Handler) resultHandler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        idle();
    }

    /** The main screen's Connect tab, switched to the scanner as a user taps it. */
    public void openScanner() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        activity.findViewById(R.id.button_scan_qr).performClick();
        idle();
    }

    /** J13 as a user does it from the main screen: scan the service's QR code, accept, wait for its welcome page. */
    public void subscribe(String qrContent) throws Exception {
        openScanner();
        scan(qrContent);
        waitFor("the add-on screen", () -> follow() != null);
        activity.findViewById(R.id.button_addon_accepteren).performClick();
        waitFor("the service's welcome", () -> activity.findViewById(R.id.htmlinfo_webview) != null);
    }

    /** The texts of the shown TextViews inside one view (a list row, say). */
    public static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * On the main screen the user shows their QR code (Connect tab) and peers they already share a conversation with
     * scan it (the scan relay of J11): each becomes a contact. The profiles that open are not followed; the user goes
     * back to the first tab.
     */
    public void showCodeTo(ChatPeer... peers) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        for (ChatPeer peer : peers) {
            peer.scan(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString());
            waitFor("the peer's profile", () -> shadowOf(activity).getNextStartedActivity() != null);
            waitFor("the peer as a contact", () -> ParticipantManager.getInstance().getParticipant(UUID.fromString(peer.userId))
                    .getParticipantType() == ParticipantType.NORMAL);
        }
        pager.setCurrentItem(0);
        idle();
    }

    /** Taps the shown view with that text, or the nearest clickable view around it, as a finger on it would. */
    public void tap(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no shown view with text " + text + " in " + visibleTexts());
        tap(view);
    }

    /** Taps the view, or the nearest clickable view around it, as a finger on it would. */
    public void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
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
        if (shadowOf(app).getNextStoppedService() != null) connectService.onDestroy();
    }

    /** The user comes back to the app: the activity left on top restarts and resumes. */
    public void comeBack() {
        controller.restart().resume();
        idle();
    }
}
