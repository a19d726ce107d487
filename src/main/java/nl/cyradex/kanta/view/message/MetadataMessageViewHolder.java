/*
 * Shows a system notice in a channel as one localized string in a single TextView. The notice can
 * be a participant entering or leaving, a subject change, or plain metadata text. The message type
 * picks the string template, and the message fields fill it in.
 */
package nl.cyradex.kanta.view.message;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.MessageAdapter;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.Participant;

/**
 * A view holder class that represents the visual appearance of a MetadataMessage. It
 * extends the {@link BaseMessageViewHolder} and has the same properties. It has
 * its own providual appearance.
 */
public class MetadataMessageViewHolder extends BaseMessageViewHolder {

	/**
	 * Message viewtype
	 */
	public static final int VIEW_TYPE_METADATA = 3;

	/**
	 * String for debugging purposes
	 */
	private String tag = "KANTA " + this.getClass().getSimpleName();

    /**
     * Text to display Metadata.
     */
	private TextView metadataText;

	public MetadataMessageViewHolder(Context context, ViewGroup parent,
			MessageAdapter.MessageSelectListener listener, boolean outgoing) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.meta_data_message, parent, false), listener, outgoing);
		metadataText = (TextView) itemView.findViewById(R.id.metadataTextView);
	}

	@Override
	public void bindMessage(Message message, boolean hasHeader) {

		if (MessageType.METADATA_MESSAGE.equals(message.getMessageType())) {
			// Starting from an empty string means an enter notice with no participant id, or any
			// other metadata kind, clears the old text from a recycled view.
			String text = "";

			switch (message.getMetadataMessage()) {
			case DID_ENTER_MESSAGE:
				// For an enter notice, the text field holds the participant's UUID as a string.
				// UUID.fromString throws IllegalArgumentException if that string is malformed.
				if (message.getTextMessage() != null) {
					Participant p = ParticipantManager.getInstance().getParticipant(
							UUID.fromString(message.getTextMessage()));
					text = context
							.getResources()
							.getString(R.string.someone_did_enter_converstation,
									p.getDisplayName());
				}
				break;
			case DID_LEAVE_MESSAGE:
				// A leave notice names the message's own participant, not one parsed from the
				// text.
				text = context
						.getResources()
						.getString(
								R.string.someone_did_leave_conversation,
								message.getParticipant().getDisplayName());
				break;
			default:
				break;
			}
			metadataText.setText(text);
		}
		// the channel subject was changed
		else if (MessageType.CHANNEL_SUBJECT.equals(message.getMessageType())) {
			// The new subject comes from the message text and the changer from its participant,
			// and they fill the template in that order.
			String subject = message.getTextMessage();
			String someoneName = message.getParticipant().getDisplayName();

			String changedSubject = context.getString(
					R.string.someone_changed_channel_subject_to_subject,
					someoneName, subject);

			metadataText.setText(changedSubject);

		} else if (MessageType.METADATA_TEXT_MESSAGE.equals(message
				.getMessageType())) {
			String metadataTextMessage = message.getTextMessage();
			metadataText.setText(metadataTextMessage);
		}
		// no supported message?
		else {
			Log.d(tag, "Unknown metaDataType");
		}

	}

    @Override
    public void onClick(View v) {
    	
    }
}
