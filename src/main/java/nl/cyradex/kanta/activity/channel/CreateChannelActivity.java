/*
 * Screen for starting a new conversation that serves as the ContactsFragment callbacks. When a
 * contact is bound, it creates a conversation channel holding only that participant, opens it, and
 * closes itself. After the views are bound, a background check hides the group-conversation entry
 * when the participant check finds none. The group entry starts CreateGroupConversationActivity
 * instead. Both paths finish this screen, so back navigation does not return to it.
 */
package nl.cyradex.kanta.activity.channel;

import android.content.Intent;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.fragment.group.CreateGroupConversationActivity;
import nl.cyradex.kanta.fragment.main.ContactsFragment;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.services.callbacks.ChannelCallback;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_create_channel)
public class CreateChannelActivity extends KantaBaseActivity implements ContactsFragment.ContactsCallbacks {

	/**
	 * Container for the group-conversation entry; it is hidden when no suitable participants
	 * exist.
	 */
	@ViewById(R.id.new_group_conversation_container)
	RelativeLayout newGroupConversationContainer;

	/**
	 * Runs once the annotated views are bound; its only effect is setting the screen title.
	 */
	@AfterViews
	public void enforceAppLock() {
		updateTitle(true, "Nieuw gesprek");
	}

	/**
	 * Runs after view binding on a background thread, so the participant lookup does not block the
	 * UI.
	 */
	@AfterViews
	@Background
	public void loadAvailability() {
		boolean hasParticipants = ParticipantManager.getInstance().hasParticipants(ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT, ParticipantType.NORMAL);
		if (!hasParticipants) {
			hideContainer();
		}
	}

	@UiThread
	public void hideContainer() {
		// INVISIBLE keeps the space the container takes in the layout, and disabling it stops it
		// from acting on presses.
		newGroupConversationContainer.setVisibility(View.INVISIBLE);
		newGroupConversationContainer.setEnabled(false);
	}

	public void openGroupConversationActivity(View view) {
		Intent groupIntent = new Intent(this, CreateGroupConversationActivity.class);
		startActivity(groupIntent);
		// Finishing here removes this screen, so leaving the group screen does not land back on
		// it.
		finish();
	}

	@Override
	public void onParticipantDeleted(Participant participant) {
		// Opens the profile screen with the participant passed as an extra under PARTICIPANT_KEY.
		startActivity(new Intent(this, ProfileActivity.class).putExtra(ProfileActivity.PARTICIPANT_KEY, participant));
	}

	@Override
	public void onConnectionChanged(boolean allowsGroupSelection) {
		// The flag is not used; the title is simply reset to the resource string.
		updateTitle(true, getString(R.string.new_conversation));
	}

	@Override
	public boolean isSwipeAllowed() {
		return false;
	}

	@Override
	public boolean isScanCodeVisible() {
		return false;
	}

	@Override
	public void setSearching(boolean historyVisible) {

	}

	@Override
	public void onParticipantBound(final Participant participant, final ParticipantViewHolder holder) {
		// Shows a progress message with a timeout text and the value 15; it stays until
		// hideMessage is called in the channel callback.
		showMessageWithTimeout(getString(R.string.opening_conversation), getString(R.string.timeout_conversation), Integer.valueOf(15));
		// The anonymous ArrayList subclass fills itself with the one participant id, so the new
		// conversation has exactly that participant.
		ChannelManager.getInstance().createChannelWithParticipants(new ArrayList<UUID>() {{
			add(participant.getParticipantId());
		}}, ChannelType.CONVERSATION, new ChannelCallback() {
			@Override
			public void handleChannel(Channel channel) {
				// Hides the progress message, then opens the new channel, then closes this screen.
				hideMessage();
				ChannelManager.getInstance().openChannel(channel.getChannelId(), CreateChannelActivity.this);
				finish();
			}
		});
	}
}
