/*
 * Profile row that inflates user_profile_view into itself and fills in the name and thumbnail from
 * the participant given at construction. Tapping the embedded status view starts a toggle: it
 * shows the spinner, writes the opposite status to StatusManager and asks ServiceRequestManager to
 * push the status and location. The reply comes back through the callback from
 * createAddressBookListener, which either applies the returned status or logs the error and
 * restores the stored status.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.callback.StatusCallback;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.manager.StatusManager;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.StatusLocationUpdateMessage;
import nl.cyradex.kanta.model.messages.StatusType;
import nl.cyradex.kanta.util.BitmapUtil;

/**
 * View showing a participant's name, location, image and status
 */
public class ParticipantView extends LinearLayout {

    private LinearLayout root;
    private TextView nameView, locationView;
    private ImageView imageView;
    private AutoUpdateStatusImageView statusView;

    public ParticipantView(Context context, Participant participant) {
        super(context);

        // Inflating with this as the parent attaches the layout and returns the parent, so root is
        // this view itself.
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.user_profile_view, this);
        statusView = (AutoUpdateStatusImageView) root.findViewById(R.id.status_view);

        statusView.setToggleStatusCallback(new StatusCallback() {
            @Override
            public void onStatusChanged(StatusType currentStatus) {
                statusView.showProgress();

                // The status is changed locally before the request goes out, so StatusManager
                // already holds the new value while the spinner shows.
                StatusManager.getInstance().setStatus(currentStatus.getOppositeStatus());
                ServiceRequestManager.getInstance().updateStatusLocation(createAddressBookListener());
            }
        });

        nameView = (TextView) root.findViewById(R.id.user_name);
        locationView = (TextView) root.findViewById(R.id.user_location);
        imageView = (ImageView) root.findViewById(R.id.user_image);

        nameView.setText(participant.getDisplayName());

        imageView.setImageBitmap(BitmapUtil.decodeOrDefault(ParticipantManager.getInstance().getParticipantThumbnail(participant.getParticipantId()), getResources()));
    }

    /**
     * Set the location text.
     */
    public void setLocation(String location) {
        // A null location leaves the text and visibility as they were; nothing here hides the
        // location again.
        if (location != null) {
            locationView.setText(location);
            locationView.setVisibility(VISIBLE);
            invalidate();
        }
    }

    /**
     * Set the status of the status view
     *
     * @param status the status to set
     */
    public void setStatus(StatusType status) {
        statusView.setStatus(status);
    }

    /**
     * Load an image by providing a participant id.
     */
    public void loadImage(UUID participantId) {
        imageView.setImageBitmap(BitmapUtil.decodeOrDefault(ParticipantManager.getInstance().getParticipantThumbnail(participantId), imageView.getResources()));
    }

    /**
     * Each call returns a new callback bound to this view's status view; success and failure both
     * end the spinner that the toggle started.
     */
    public AddressBookCallback createAddressBookListener() {
        return new AddressBookCallback() {
            @Override
            public void handleAddressBookMessage(AddressBookMessage addressBookMessage) {
                // A successful reply is expected to be a StatusLocationUpdateMessage, and the cast
                // throws for any other message type.
                statusView.updateStatus((StatusLocationUpdateMessage) addressBookMessage);
            }

            @Override
            public void handleString(String value) {
                // getClass here is the anonymous callback's class, so that class name becomes the
                // log tag.
                Log.e(getClass().getName(), value);
                statusView.showStoredStatus();
            }
        };
    }
}
