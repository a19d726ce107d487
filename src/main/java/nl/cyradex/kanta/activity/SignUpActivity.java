/*
 * Runs the sign-up flow in a pager. The photo and names set through the setters feed registerUser.
 * On a background thread, registerUser fetches fresh keys from the connect service, builds
 * ParticipantKeys, registers the user with the service, stores the participant and keys, then
 * opens MainActivity. The registering flag blocks a second run until a failure clears it. Back
 * moves to the previous page before leaving the activity. The camera permission is requested on
 * create, and the pager adapter is rebuilt when it is granted.
 */
package nl.cyradex.kanta.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.sql.SQLException;
import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.fragment.e.SignUpPagerAdapter;
import nl.cyradex.kanta.fragment.e.UserPhotoFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantKeys;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.util.PermissionUtil;
import nl.cyradex.kanta.view.SignUpViewPager;

/**
 * Activity that shows the signup flow
 */

public class SignUpActivity extends KantaBaseActivity {
    private SignUpViewPager viewPager;
    /**
     * Read by saveParticipant, which converts it to JPEG for both the service upload and the local
     * participant images.
     */
    private Bitmap photo;
    private String firstName;
    private String familyName;
    /**
     * Only one listener is kept; a later setResultListener call replaces it.
     */
    private UserPhotoFragment resultListener;
    /**
     * Set on the calling thread and cleared from the worker thread on failure; while true, further
     * registerUser calls do nothing.
     */
    private boolean registering = false;
    private String logTag = "KANTA " + getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        viewPager = (SignUpViewPager) findViewById(R.id.pager);
        SignUpPagerAdapter mPagerAdapter = new SignUpPagerAdapter(getFragmentManager(), viewPager);
        viewPager.setAdapter(mPagerAdapter);

        // connected is passed as true so the app name shows whatever the connectivity at creation;
        // later changes arrive through onConnectionChanged.
        updateTitle(true, getResources().getString(R.string.app_name));


        // Make sure we have some required permissions
        // The user is requested a dialog with the permission CAMERA the first time
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtil.requestPermission(this, Manifest.permission.CAMERA);
        }

        // Make sure app runs fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From page index 2, Back scrolls to index 1 with animation; only on the first page does
        // Back leave the activity.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.scrollToPage(viewPager.getCurrentItem()-1, true);
        }
        else {
            super.onBackPressed();
        }
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {

        this.firstName = firstName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * Create user keys with the transient key values from the kanta.connect service
     */
    public ParticipantKeys createParticipantKeys(TransientParticipantKeys keys) {
        ParticipantKeys participantKeys = new ParticipantKeys();
        participantKeys.setId(UUID.randomUUID().toString());
        participantKeys.setDeviceCertificate(keys.getDeviceCertificate());
        participantKeys.setDevicePrivateKey(keys.getDevicePrivateKey());
        participantKeys.setDevicePublicKey(keys.getDevicePublicKey());
        participantKeys.setUserPrivateKey(keys.getUserPrivateKey());
        participantKeys.setUserPublicKey(keys.getUserPublicKey());

        return participantKeys;
    }

    /**
     * Create a new user with the given values and keys
     * @throws KantaException
     */
    public Participant createParticipant(TransientParticipantKeys keys, ParticipantKeys participantKeys, UUID installId) throws KantaException {
        Participant participant = new Participant();
        participant.setCurrentUser(true);
        participant.setFirstName(firstName);
        participant.setFamilyName(familyName);
        applyKeys(participant, keys, participantKeys);
        participant.setInstallationId(installId);

        saveParticipant(participant, keys, participantKeys, installId);

        return participant;
    }

    /**
     * Apply user keys to participant
     */
    public void applyKeys(Participant participant, TransientParticipantKeys keys, ParticipantKeys participantKeys) {
        participant.setCertificate(keys.getUserCertificate());
        participant.setParticipantKeys(participantKeys);
    }

    /**
     * The service returns the participant id, which is used for the images and as the crash-report
     * identifier. Keys and participant are then stored locally. A KantaException from the service
     * propagates to the caller. A SQLException is logged here and not rethrown, so
     * createParticipant still returns the participant.
     */
    public void saveParticipant(Participant participant, TransientParticipantKeys keys, ParticipantKeys participantKeys, UUID installId) throws KantaException {
        try {
            UUID id = ConnectServiceProvider.getConnectService().registerUser(installId, familyName, firstName, BitmapUtil.toJpegBytes(photo), keys);
            participant.setParticipantId(id);
            participant.setParticipantImages(ParticipantManager.getInstance().createParticipantImages(id, BitmapUtil.toJpegBytes(photo)));
            DatabaseHelper.getInstance().getParticipantKeysDao().createOrUpdate(participantKeys);
            participant.setParticipantType(ParticipantType.NORMAL);
            ParticipantManager.getInstance().createParticipant(participant);
            Crashlytics.setUserIdentifier(participant.getParticipantId().toString()); //Add participant id in crash report as identifier
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getCanonicalName(), "Error saving current user", e);
        }
    }

    /**
     * Network and database work run on a new Thread. UI work goes back through hideMessage, which
     * posts itself, and runOnUiThread. On failure the flag is cleared, the loading message is
     * hidden and a toast is shown, so the user can start again.
     */
    public void registerUser() {
        if (!registering) {
            registering = true; //Prevent double registration

            showMessage(getString(R.string.signup_layout_registering));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each attempt draws a new installation id, so a retry registers under a
                        // different one.
                        UUID installId = UUID.randomUUID();
                        TransientParticipantKeys keys = ConnectServiceProvider.getConnectService().getKeys();
                        ParticipantKeys participantKeys = createParticipantKeys(keys);
                        Participant participant = createParticipant(keys, participantKeys, installId);
                        DatabaseHelper.getInstance().getParticipantKeysDao().createOrUpdate(participantKeys);
                        participant.setParticipantType(ParticipantType.NORMAL);
                        ParticipantManager.getInstance().createParticipant(participant);
                        // Called only after the participant and keys have been stored.
                        application.registerMetaHandlers();
                        hideMessage();
                        // Starting MainActivity and finishing this one are done on the UI thread.
                        runOnUiThread(new MainActivityLauncher(participant));
                    }
                    catch ( KantaException | SQLException ke ) {
                        ErrorLogger.logError(logTag, "Error executing register task", ke);
                        registering = false;
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        hideMessage();
                                        Toast.makeText(SignUpActivity.this, "Er is iets misgegaan tijdens het registreren, probeer het aub opnieuw", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );


                    }
                }
            }).start();
        }
    }

    /**
     * Set a reference to an event listener that wants to receive results from onActivityResult
     */
    public void setResultListener(UserPhotoFragment frag) {
        resultListener = frag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultListener != null) {
            resultListener.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Launch the main activity for view after sign up
     */
    private class MainActivityLauncher implements Runnable {
        private Participant participant;

        public MainActivityLauncher(Participant participant){
            this.participant = participant;
        }

        @Override
        public void run() {
            if(this.participant != null) {
                MainActivity_.intent(SignUpActivity.this)
                        .flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .start();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Repeats the onCreate flags so fullscreen is set again each time the screen returns to
        // the foreground.
        super.onResume();

        // Go fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // Listener for the callback when a user accepts or declines permissions requested by the application
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A fresh adapter recreates the pager pages after the camera permission has been granted.
        if ( PermissionUtil.isPermissionGranted(requestCode, grantResults) ) {
            SignUpPagerAdapter mPagerAdapter = new SignUpPagerAdapter(getFragmentManager(), viewPager);
            viewPager.setAdapter(mPagerAdapter);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Shows the app name when connected and the waiting-on-connection text otherwise, through
        // updateTitle.
        updateTitle(connected, getResources().getString(R.string.app_name));
    }

}
