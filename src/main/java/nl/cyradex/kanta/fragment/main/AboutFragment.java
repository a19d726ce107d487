/*
 * Shows the current user's profile card, PIN settings and a version label, and keeps the card's
 * status and location in step with the server. When the tab becomes visible, or resumes while
 * visible, and a contact service is available, a business-card request is queued until the app is
 * connected. The reply comes back through an AddressBookCallback and is applied on the UI thread
 * to the global status and location managers and to participantView. participantView is built in
 * onCreateView and used in onResume, so the view must exist before resume. Tapping the card opens
 * ProfileActivity for the current user.
 */
package nl.cyradex.kanta.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.callback.Finishable;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.LocationManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.manager.StatusManager;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.BusinesscardResultMessage;
import nl.cyradex.kanta.view.ParticipantView;
import nl.cyradex.kanta.view.PinSettingsView;

public class AboutFragment
    extends BaseKantaFragment
{

    /**
     * Reset to zero on every visibility change of this tab; being static, it is shared by all
     * instances.
     */
    public static int sClickCount = 0;
    public static final int VERSION_TAB = 3;
    public static String sCurrentTitle;

    private ParticipantView participantView;
    private PinSettingsView pinSettingsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // The label is the localized title string followed by a fixed literal, not a value read
        // from the package at run time.
        String version = getString(R.string.title_version) + " 1.18.0 (171)";
        ((TextView) view.findViewById(R.id.version)).setText(version);

        ViewGroup viewContainer = (ViewGroup) view.findViewById(R.id.view_container);

        pinSettingsView = (PinSettingsView) view.findViewById(R.id.pin_settings_view);

        // Built in code rather than taken from the layout, and inserted at index 0 so it sits
        // above the other children of view_container, stretched to full width.
        participantView = new ParticipantView(getActivity(), ParticipantManager.getInstance().getCurrentUser());
        viewContainer.addView(participantView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        participantView.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View view) {
                openProfile();
            }

        });

        return view;
    }

    public void openProfile() {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // ProfileActivity receives the current user under the participant key, and its own class
        // name as the sender class.
        intent.putExtra("intent.participant.key", ParticipantManager.getInstance().getCurrentUser());
        intent.putExtra("intent.sender.class.key", ProfileActivity.class.getName());
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        sClickCount = 0;
        // Only a call that makes the tab visible triggers a request; runWhenConnected defers the
        // work until the app reports a connection.
        if (isVisibleToUser && ServiceRequestManager.getInstance().hasContactService()) {
            KantaApplication.runWhenConnected(new Finishable()
            {


                @Override
                public void onFinished() {
                    ServiceRequestManager.getInstance().requestBusinessCard(ParticipantManager.getInstance().getCurrentUser().getParticipantId(), false, createAddressBookListener());
                }

            });
        }
    }

    private AddressBookCallback createAddressBookListener() {
        return new AddressBookCallback()
        {


            @Override
            public void handleAddressBookMessage(AddressBookMessage message) {
                // The reply is treated as a BusinesscardResultMessage; any other
                // AddressBookMessage subtype would fail this cast.
                BusinesscardResultMessage businesscard = (BusinesscardResultMessage) message;
                updateBusinesscard(businesscard);
            }

            @Override
            public void handleString(String errorMessage) {
                ErrorLogger.logError(getClass().getName(), errorMessage);
            }

        };
    }

    private void updateBusinesscard(final BusinesscardResultMessage businesscard) {
        // The reply can arrive after the fragment is detached; with no activity the update is
        // dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Callbacks may run off the main thread, so the manager and view updates are posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable()
        {


            @Override
            public void run() {
                StatusManager.getInstance().setStatus(businesscard.getStatus());
                LocationManager.getInstance().selectLocationByName(businesscard.getLocation());
                participantView.setLocation(businesscard.getLocation());
                participantView.setStatus(businesscard.getStatus());
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        participantView.loadImage(ParticipantManager.getInstance().getCurrentUser().getParticipantId());
        // pinSettingsView comes from the layout lookup and is checked for null before use.
        if (pinSettingsView != null) {
            pinSettingsView.updateWarningIcon();
        }

        // Resuming while on screen refreshes the card; becoming visible later is covered by
        // setUserVisibleHint, so both paths can issue a request.
        if (isVisible()) {
            loadBusinesscard();
        }
    }

    private void loadBusinesscard() {
        if (ServiceRequestManager.getInstance().hasContactService()) {
            KantaApplication.runWhenConnected(new Finishable()
            {


                @Override
                public void onFinished() {
                    ServiceRequestManager.getInstance().requestBusinessCard(ParticipantManager.getInstance().getCurrentUser().getParticipantId(), false, createAddressBookListener());
                }

            });
        }
    }

}
