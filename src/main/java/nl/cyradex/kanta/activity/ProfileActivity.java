/*
 * Shows one participant's profile, passed in as a serialized Participant extra, and opens or
 * starts a direct conversation with them. onCreate fills in the name, the cached photo and the
 * conversation button. onStart requests the participant's business card, for address-book types
 * once connected, and subscribes to refreshes. Each card then updates the photo, status, location
 * and a list of services. On the user's own profile, status toggling, location choice and photo
 * editing are enabled, and a photo upload is confirmed through a local broadcast. Receivers
 * registered here are also added to the inherited receivers list.
 */
package nl.cyradex.kanta.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.activity.channel.ChannelInfoActivity;
import nl.cyradex.kanta.callback.Finishable;
import nl.cyradex.kanta.callback.Refreshable;
import nl.cyradex.kanta.callback.StatusCallback;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.fragment.e.UserPhotoFragment;
import nl.cyradex.kanta.fragment.photo.CameraFragment;
import nl.cyradex.kanta.fragment.profile.ExtendedProfileFragment;
import nl.cyradex.kanta.fragment.qrcode.QrCodeFragment;
import nl.cyradex.kanta.fragment.qrcode.ScanQrFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.LocationManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.manager.StatusManager;
import nl.cyradex.kanta.manager.SubscriptionUpdateHandler;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.services.callbacks.ChannelCallback;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.BusinesscardResultMessage;
import nl.cyradex.kanta.model.messages.StatusLocationUpdateMessage;
import nl.cyradex.kanta.model.messages.StatusType;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.KantaLinearLayoutManager;
import nl.cyradex.kanta.util.PermissionUtil;
import nl.cyradex.kanta.view.AutoUpdateStatusImageView;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

public class ProfileActivity extends KantaBaseActivity implements KantaApplication.ConnectionListener {

    /**
     * This extra is required: onCreate reads a Participant from it with no checks.
     */
    public static final String PARTICIPANT_KEY = "intent.participant.key";
    /**
     * Holds the fully qualified class name of the launching screen. Only QrCodeFragment,
     * ScanQrFragment and ChannelInfoActivity set launchedFromChat.
     */
    public static final String SENDER_CLASS_KEY = "intent.sender.class.key";
    /**
     * showExtendedProfile and onBackPressed both use this tag to find the extended profile
     * fragment.
     */
    public static final String EXTENDED_PROFILE_FRAGMENT_TAG = "extended.profile.fragment";

    private final static String LOG_TAG = "KANTA " + ProfileActivity.class.getSimpleName();
    @SuppressWarnings("FieldCanBeLocal")
    private final String USER_PHOTO_FRAGMENT_TAG = "user.photo.fragment";

    private Participant participant;
    private TextView locationView;
    private AutoUpdateStatusImageView statusView;
    private RelativeLayout bottomContainer;
    private Button openConversationButton;
    /**
     * Kept so onActivityResult can forward activity results to the picker.
     */
    private UserPhotoFragment photoPickerFragment;
    private CircleImageView profileImage;
    /**
     * Reused across showExtendedProfile calls until onBackPressed clears it after a back-stack
     * pop.
     */
    private ExtendedProfileFragment extendedProfileFragment;
    /**
     * When true and no direct channel exists yet, the conversation button stays invisible until
     * waitForConversation finds one.
     */
    private boolean launchedFromChat = false;
    // Edit or View state

    private ProfileViewState viewState = ProfileViewState.SHOWING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        String sender = getIntent().getStringExtra(ProfileActivity.SENDER_CLASS_KEY);

        if (sender != null && (sender.equals(QrCodeFragment.class.getName())
                || sender.equals(ScanQrFragment.class.getName())
                || sender.equals(ChannelInfoActivity.class.getName()))) {
            launchedFromChat = true;
        }

        participant = (Participant) getIntent().getExtras().getSerializable(PARTICIPANT_KEY);

        // Only ADDRESSBOOK_PARTICIPANT skips the refresh. Every other type,
        // LOCAL_ADDRESSBOOK_PARTICIPANT included, is refreshed.
        if (participant.getParticipantType() != ParticipantType.ADDRESSBOOK_PARTICIPANT) {
            ParticipantManager.getInstance().refreshParticipant(participant);
        }

        openConversationButton = (Button) findView(R.id.button_open_gesprek);
        locationView = (TextView) findView(R.id.location_view);
        statusView = (AutoUpdateStatusImageView) findView(R.id.status_view);
        bottomContainer = (RelativeLayout) findView(R.id.bottom_container);
        profileImage = (CircleImageView) findView(R.id.profile_image);
        Participant currentUser = ParticipantManager.getInstance().getCurrentUser();
        // && binds tighter than ||, so the button is hidden for a blocked participant or for the
        // user's own profile. Its visibility then stays GONE, since updateConversationButton
        // changes only its text, alpha and enabled state.
        if(participant.getUserBlock() != null && participant.getUserBlock().isBlocked() || currentUser.getParticipantId().equals(participant.getParticipantId())){
            openConversationButton.setVisibility(View.GONE);
            openConversationButton.setEnabled(false);
        }
        setupEditingControls();
        updateConversationButton();
        String name = participant.getDisplayName();
        TextView profile = (TextView) findView(R.id.profile_text);
        profile.setText(name);

        // A null or empty cached photo falls back to the default avatar.
        byte[] photoData = ParticipantManager.getInstance().getParticipantPhoto(participant.getParticipantId());
        if(photoData != null && photoData.length > 0){
            showPhoto(photoData);
        } else {
            setProfileImage(BitmapUtil.getDefaultAvatar());
        }

        // The edit frame appears only on the user's own profile.
        if(participant != null && currentUser.getParticipantId().equals(participant.getParticipantId())){
            FrameLayout frameLayoutlayout = (FrameLayout) findView(R.id.edit_frame);
            frameLayoutlayout.setVisibility(View.VISIBLE);
        }

        updateTitle(application.isConnected(), getResources().getString(R.string.profile));
    }

    /**
     * An existing direct channel with the participant opens at once. Otherwise a waiting message
     * with timeout value 15 is shown while a CONVERSATION channel holding just this participant is
     * created. The callback then hides the message and opens the new channel.
     */
    public void openConversation(View view) {
        UUID conversationId = participant.getParticipantId();

        UUID channelId = ChannelManager.getInstance().getDirectChannelIdWith(conversationId);
        if (channelId != null) {
            openChannel(channelId);
        } else {
            // no conversation yet, start one:
            showMessageWithTimeout(getString(R.string.open_conversation), getString(R.string.timeout_conversation), 15);

            List<UUID> participantIds = new ArrayList<>();
            participantIds.add(participant.getParticipantId());
            ChannelManager.getInstance().createChannelWithParticipants(participantIds, ChannelType.CONVERSATION, new ChannelCallback() {
                @Override
                public void handleChannel(Channel channel) {
                    hideMessage();
                    openChannel(channel.getChannelId());
                }
            });
        }
    }

    /**
     * Finishes this screen, so going back from the channel does not return to the profile.
     */
    private void openChannel(UUID channelId) {
        Intent channelIntent = new Intent(ProfileActivity.this, ChannelActivity.class);
        channelIntent.putExtra("intent.channel.id.key", channelId);
        startActivity(channelIntent);
        finish();
    }

    /**
     * Creates the fragment on first use and points it at the given id on every call. Adding it to
     * the back stack lets onBackPressed pop it.
     */
    public void showExtendedProfile(UUID id) {
        if (extendedProfileFragment == null) {
            extendedProfileFragment = ExtendedProfileFragment.newInstance(participant);
        }

        extendedProfileFragment.setAddressbookId(id);

        getFragmentManager().beginTransaction().add(R.id.root_view, extendedProfileFragment, EXTENDED_PROFILE_FRAGMENT_TAG).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * A null array leaves the current image as it is. Otherwise the bytes go through
     * BitmapUtil.decodeOrDefault.
     */
    private void showPhoto(byte[] photoData){
        if(photoData != null) {
            Bitmap bitmap = BitmapUtil.decodeOrDefault(photoData, getResources());
            setProfileImage(bitmap);
        }
    }

    /**
     * Posts the change to the main thread through AsyncRunner, so callers need not run on it.
     */
    private void setProfileImage(final Bitmap bitmap){
        AsyncRunner.runOnMain(new Runnable() {
            @Override
            public void run() {
                profileImage.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Opens the picker only when camera permission is already held. Otherwise it requests the
     * permission, and onRequestPermissionsResult opens the picker.
     */
    public void editPhoto(View v) {
        if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)){
            showPhotoPicker();
        }else{
            PermissionUtil.requestPermission(this, Manifest.permission.CAMERA);
        }
    }
    /**
     * Only the user's own profile gets a toggling status view and a tappable location that opens
     * LocationActivity. Other profiles leave both inert.
     */
    private void setupEditingControls() {
        Participant currentUser = ParticipantManager.getInstance().getCurrentUser();

        if(participant.getParticipantId().equals(currentUser.getParticipantId())) {
            // The toggle flips the shown status, so the view starts from the status the app holds.
            statusView.setStatus(StatusManager.getInstance().getStatus());
            // The callback receives the status being toggled, stores its opposite and sends status
            // and location to the service. The progress indicator stays until
            // createStatusListener's callback updates or restores the view.
            statusView.setToggleStatusCallback(new StatusCallback() {
                @Override
                public void onStatusChanged(StatusType status) {
                    statusView.showProgress();
                    StatusManager.getInstance().setStatus(status.getOppositeStatus());
                    ServiceRequestManager.getInstance().updateStatusLocation(createStatusListener());
                }
            });

            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileActivity.this, LocationActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * On success the reply is cast to StatusLocationUpdateMessage and shown. On an error string
     * the error is logged and the view goes back to the locally stored status.
     */
    private AddressBookCallback createStatusListener() {
        return new AddressBookCallback() {
            @Override
            public void handleAddressBookMessage(AddressBookMessage status) {
                statusView.updateStatus((StatusLocationUpdateMessage) status);
            }

            @Override
            public void handleString(String string) {
                ErrorLogger.logError(LOG_TAG, string);
                statusView.showStoredStatus();
            }
        };
    }

    /**
     * The picker covers the whole content view and is not added to the back stack. The action bar
     * is hidden here, and ProfilePhotoFragment.onImageReady shows it again.
     */
    private void showPhotoPicker() {
        photoPickerFragment = new ProfilePhotoFragment();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, photoPickerFragment, USER_PHOTO_FRAGMENT_TAG);
        transaction.show(photoPickerFragment);
        transaction.commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(photoPickerFragment != null) {
            photoPickerFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The receiver is registered before the update is sent, so a quick confirmation is not missed.
     * The message stays until onPhotoUpdated hides it.
     */
    private void saveProfilePhoto(Bitmap profilePhoto) {
        registerPhotoReceiver(profilePhoto);
        MessageManager.getInstance().sendUserInfoUpdate(profilePhoto);
        showMessage(getResources().getString(R.string.profile_alert_updating_photo));
    }

    /**
     * Listens on the local broadcast action for updated user info and keeps the bitmap to apply
     * when the broadcast arrives.
     */
    private void registerPhotoReceiver(final Bitmap bitmap) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPhotoUpdated(bitmap, this);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("kanta.updated.user.info"));
        receivers.add(receiver);
    }

    /**
     * Unregisters first, so a later broadcast does not apply this bitmap again. It then stores the
     * bitmap as the current user's photo and shows it.
     */
    private void onPhotoUpdated(Bitmap bitmap, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        ParticipantManager.getInstance().updateCurrentUserPhoto(bitmap);
        setProfileImage(bitmap);
        hideMessage();
    }

    /**
     * Reloads the own photo on every resume, so a change made while this screen was in the
     * background shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Participant currentUser = ParticipantManager.getInstance().getCurrentUser();
        if(participant.getParticipantId().equals(currentUser.getParticipantId())) {
            Bitmap bmp = BitmapUtil.decodeOrDefault(ParticipantManager.getInstance().getParticipantPhoto(participant.getParticipantId()), getResources());
            CircleImageView image = (CircleImageView) findViewById(R.id.profile_image);
            image.setImageBitmap(bmp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both address-book types fetch their business card only after a connection is available,
        // and the true flag is passed on as given. The subscription below runs for every
        // participant type, on every start.
        if (participant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT || participant.getParticipantType() == ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT) {
            KantaApplication.runWhenConnected(new Finishable() {
                @Override
                public void onFinished() {
                    ServiceRequestManager.getInstance().requestBusinessCard(participant.getParticipantId(), true, createBusinessCardListener());
                }
            });
        }

        subscribeToAddressBook();
    }

    /**
     * The reply is cast to BusinesscardResultMessage. Errors are only logged and leave the screen
     * unchanged.
     */
    private AddressBookCallback createBusinessCardListener() {
        return new AddressBookCallback() {
            @Override
            public void handleAddressBookMessage(AddressBookMessage businesscard) {
                final BusinesscardResultMessage card = (BusinesscardResultMessage) businesscard;
                applyBusinessCard(card);
            }

            @Override
            public void handleString(String error) {
                Log.d(LOG_TAG, error);
            }
        };
    }

    /**
     * Views are updated on the UI thread; the managers only for the user's own card.
     */
    private void applyBusinessCard(final BusinesscardResultMessage card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (participant.getParticipantId().equals(ParticipantManager.getInstance().getCurrentUser().getParticipantId())) {
                    StatusManager.getInstance().setStatus(card.getStatus());
                    LocationManager.getInstance().selectLocationByName(card.getLocation());
                }
                applyBusinessCardUi(card);
            }
        });
    }

    @Override
    public void supportNavigateUpTo(Intent upIntent) {
        // Adds tab index 1 under the tab key before navigating up.
        upIntent.putExtra("intent.tab.key", 1);
        NavUtils.navigateUpTo(this, upIntent);
    }

    @Override
    public void onBackPressed() {
        // If the extended profile is visible and isBackAllowed() returns true, the press is
        // consumed here. Otherwise a back-stack pop closes the fragment and drops the cached
        // instance, so the next showExtendedProfile builds a new one. The screen closes only when
        // nothing was popped.
        Fragment ep = getFragmentManager().findFragmentByTag(EXTENDED_PROFILE_FRAGMENT_TAG);
        if (ep != null) {
            if (ep.isVisible()) {
                if (extendedProfileFragment.isBackAllowed()) {
                    return;
                }
            }
        }

        if (getFragmentManager().popBackStackImmediate()) {
            extendedProfileFragment = null;
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        updateTitle(connected, getResources().getString(R.string.profile));
    }

    /**
     * There are three cases. An existing direct channel gives an enabled open button. No channel
     * and launchedFromChat gives an invisible, disabled button that waits for a channel. No
     * channel otherwise gives an enabled start button. Alpha 0 keeps the button in the layout,
     * which showServiceList uses to place the list above it.
     */
    private void updateConversationButton() {
        if (ChannelManager.getInstance().getDirectChannelIdWith(participant.getParticipantId()) != null) {
            openConversationButton.setText(R.string.open_conversation);
            openConversationButton.setAlpha(1);
            openConversationButton.setEnabled(true);

        } else {
            if(launchedFromChat) {
                openConversationButton.setAlpha(0);
                openConversationButton.setEnabled(false);
                waitForConversation();
            } else {
                openConversationButton.setText(R.string.start_conversation);
                openConversationButton.setAlpha(1);
                openConversationButton.setEnabled(true);
            }
        }
    }

    /**
     * Each broadcast on the ParticipantChannel action checks again for a direct channel, and
     * broadcasts before one exists change nothing. Once a channel is found, the receiver
     * unregisters itself and the button fades in as an open button.
     */
    private void waitForConversation() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ChannelManager.getInstance().getDirectChannelIdWith(participant.getParticipantId()) != null) {
                    LocalBroadcastManager.getInstance(application.getApplicationContext()).unregisterReceiver(this);
                    openConversationButton.setText(R.string.open_conversation);
                    openConversationButton.animate().alpha(1);
                    openConversationButton.setEnabled(true);
                }
            }
        };
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(application.getApplicationContext()).registerReceiver(receiver, new IntentFilter(ParticipantChannel.class.getName()));
    }

    /**
     * Applies the card's full-size photo, status, location and service ids to the screen.
     */
    private void applyBusinessCardUi(final BusinesscardResultMessage card) {
        showPhoto(card.getFullSize());
        statusView.setStatus(card.getStatus());
        createTimeoutTask(card.getLocation());
        List<UUID> ids = new ArrayList();
        ids.addAll(card.getServiceIds());
        showServiceList(ids);
    }

    /**
     * A null or empty location shows the unknown-location text. In both cases the view fades in
     * from fully transparent.
     */
    private void createTimeoutTask(String location) {
        if (location == null || location.isEmpty()) {
            locationView.setText(getResources().getString(R.string.location_unknown));
        } else {
            locationView.setText(location);
        }

        locationView.setAlpha(0f);
        locationView.setVisibility(View.VISIBLE);
        locationView.animate().alpha(1f);
    }

    /**
     * Builds a RecyclerView in code for the service participants. Its width comes from a dimension
     * and its height from calcListHeight, and it sits above the conversation button with 15 dp top
     * and bottom margins. Among the listener methods, only onParticipantBound does anything: it
     * opens the extended profile for that participant.
     */
    private void showServiceList(List<UUID> ids) {
        List<? extends Participant> contactList = ServiceRequestManager.getInstance().getContactSearchParticipants(ids);

        ContactAdapter contactAdapter = new ContactAdapter(this, contactList, new ContactAdapter.ContactListener() {
            @Override
            public void onViewRegistered(SwipeCheckableViewHolder viewHolder) {

            }

            @Override
            public void createTimeoutTask(String text) {

            }

            @Override
            public void onParticipantBound(Participant value, ParticipantViewHolder holder) {
                showExtendedProfile(value.getParticipantId());
            }

            @Override
            public void onParticipantDeleted(Participant value) {

            }

            @Override
            public boolean isSelected(UUID channelId) {
                return false;
            }

            @Override
            public void onParticipantClicked(Participant value) {

            }

            @Override
            public void onListEmptyChanged() {

            }
        }, false, true, null);

        RecyclerView rhboList = new RecyclerView(ProfileActivity.this);
        rhboList.setLayoutManager(new KantaLinearLayoutManager(ProfileActivity.this));
        rhboList.setAdapter(contactAdapter);

        float scale = getResources().getDisplayMetrics().density;

        int dpHeight = calcListHeight(contactList.size());
        float dpWidth = getResources().getDimension(R.dimen.addressbook_list_row_width);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(dpWidth), dpHeight);
        params.addRule(RelativeLayout.ABOVE, openConversationButton.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        // The cast applies after the multiply. Density 2.625 gives (int) 39.375 = 39 px.
        int topBottom = (int) (scale * 15);
        params.setMargins(0, topBottom, 0, topBottom);
        bottomContainer.addView(rhboList, params);
    }

    /**
     * Caps the list at three rows and rounds the row height before multiplying. With a 48.4 px
     * row, 2 entries give 48 * 2 = 96 px and 5 entries give 48 * 3 = 144 px. An empty list gives
     * 0.
     */
    private int calcListHeight(int listSize) {
        float rowHeight = getResources().getDimension(R.dimen.contact_row_height);

        int maxSize = 3;
        if (listSize <= maxSize) {
            return Math.round(rowHeight) * listSize;
        } else {
            return Math.round(rowHeight) * maxSize;
        }
    }

    /**
     * Opens the picker as soon as any permission request returns; neither requestCode nor
     * grantResults is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showPhotoPicker();
    }

    /**
     * Each refresh for this participant id requests a new business card, which applyBusinessCard
     * then shows.
     */
    private void subscribeToAddressBook() {
        SubscriptionUpdateHandler.getInstance().registerCallback(new Refreshable() {
            @Override
            public void onRefresh() {
                ServiceRequestManager.getInstance().requestBusinessCard(participant.getParticipantId(), true, createBusinessCardListener());
            }
        }, participant.getParticipantId());
    }

    /**
     * The photo picker of the own profile. A named public static class: the framework's
     * FragmentManager refuses anonymous fragments.
     */
    public static class ProfilePhotoFragment extends UserPhotoFragment {

        /**
         * Passes the front camera to the base picker.
         */
        public ProfilePhotoFragment() {
            super(true, CameraFragment.CAMERA_FRONT);
        }

        /**
         * Hands the photo to the activity for upload, then removes the picker by tag and shows the
         * action bar that showPhotoPicker hid.
         */
        @Override
        public void onImageReady(Bitmap selectedPhoto) {
            ProfileActivity activity = (ProfileActivity) getActivity();
            activity.saveProfilePhoto(selectedPhoto);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(getFragmentManager().findFragmentByTag(USER_PHOTO_TAG));
            transaction.commit();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().show();
            }
        }
    }

    private enum ProfileViewState {
        SHOWING,
        EDITING;
    }
}
