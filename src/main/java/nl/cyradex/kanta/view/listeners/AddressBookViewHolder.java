/*
 * Binds an address-book contact row. It adds one text line with the location and tags, plus a
 * status icon, on top of the base participant binding. bind casts its argument to
 * AddressBookParticipant without a check, so callers must pass that type. It runs the parent bind
 * first, so the name, picture and click handling are set before the extra fields. The status
 * icon's view tag records the status last drawn, so updateStatus can skip reloading the drawable
 * when an unavailable row is bound again.
 */
package nl.cyradex.kanta.view.listeners;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.AddressBookParticipant;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.messages.StatusType;

/**
 * Contact View Holder for Address Book participants.
 */
public class AddressBookViewHolder extends ParticipantViewHolder {

    /**
     * View-type number that tells these rows apart from plain participant rows (0) and service
     * rows (3).
     */
    public static final int TYPE_ADDRESS_BOOK = 2;

    private String logTag = "KANTA " + this.getClass().getSimpleName();

    private TextView locationTextView;
    private ImageView statusView;
    private Context context;

    public AddressBookViewHolder(View view, ContactAdapter.ContactListener listener, Context context) {
        super(view, listener);
        this.locationTextView = (TextView) view.findViewById(R.id.service_information);
        this.statusView = (ImageView) view.findViewById(R.id.status_view);
        this.context = context;
    }

    @Override
    public void bind(Participant participant) {
        super.bind(participant);

        AddressBookParticipant addressBookParticipant = (AddressBookParticipant) participant;

        // Example: location "Ward 3" with tag string "x" gives "Ward 3 | x". A null or empty
        // location leaves only the tag string, with no leading separator.
        StringBuilder locationText = new StringBuilder();
        if (addressBookParticipant.getLocation() != null && !addressBookParticipant.getLocation().isEmpty()) {
            locationText.append(addressBookParticipant.getLocation());
            locationText.append(" | ");
        }
        locationText.append(addressBookParticipant.getAddressBookTagsAsString());

        this.locationTextView.setText(locationText.toString());

        updateStatus(addressBookParticipant.getStatus());
    }

    private void updateStatus(StatusType status) {
        // Unavailable maps to one icon and any other status maps to the check icon. The tag
        // comparison avoids setting the same unavailable drawable again when the holder is
        // rebound.
        if (status == StatusType.UNAVAILABLE) {
            if (statusView.getTag() != StatusType.UNAVAILABLE) {
                setStatusImage(R.drawable.status_unavailable_web_alpha);
                statusView.setTag(status);
                statusView.setVisibility(View.VISIBLE);
            }
        } else if (statusView.getTag() != StatusType.AVAILABLE) {
            try {
                // all statuses that are not unavailable are available.
                setStatusImage(R.drawable.check_round);
                statusView.setTag(status);
                statusView.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.logError(logTag, "Status exception", ex);
            }
        }
    }

    private void setStatusImage(int image) {
        // Below API 23 the theme-aware getDrawable overload is not available, so the older
        // one-argument call is used there.
        if (Build.VERSION.SDK_INT < 23) {
            statusView.setImageDrawable(context.getResources().getDrawable(image));
        } else {
            statusView.setImageDrawable(context.getResources().getDrawable(image, context.getTheme()));
        }
    }
}
