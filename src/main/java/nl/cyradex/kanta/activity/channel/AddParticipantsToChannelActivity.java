/*
 * Lets the user pick extra participants for an existing channel whose UUID arrives under
 * "intent.channel.id.key". The channel's current members are handed to a
 * SelectParticipantsFragment as already added, and the save menu action collects the fragment's
 * new selections into a UUID array, sends them to the connect service and closes the screen. Going
 * back with unsaved selections asks for confirmation first, and up navigation opens
 * ChannelActivity for the same channel.
 */
package nl.cyradex.kanta.activity.channel;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.fragment.group.SelectParticipantsFragment;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.view.KantaTextView;

public class AddParticipantsToChannelActivity extends KantaBaseActivity {
	
	private UUID channelId;
	private SelectParticipantsFragment participantSelectFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_participants_to_channel);
		updateTitle(application.isConnecting(), getResources().getString(R.string.add_participants_title));
		
		channelId = (UUID) getIntent().getExtras().get("intent.channel.id.key");
		
		ArrayList<Participant> alreadyAddedParticipants = new ArrayList<Participant>();
		// The channel must exist in ChannelManager for this id; its members become the list the
		// fragment treats as already added.
		for (ParticipantChannel participantChannel : ChannelManager.getInstance().getChannelById(channelId).getParticipants()) {
			Participant participant = participantChannel.getParticipant();
			// Every existing member is given the NORMAL type before being passed to the fragment.
			participant.setParticipantType(ParticipantType.NORMAL);
			alreadyAddedParticipants.add(participant);
		}
		
		participantSelectFragment = new SelectParticipantsFragment(alreadyAddedParticipants);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.participants_select_fragment, participantSelectFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class handles the item first; this method then reports every item as handled by
		// returning true.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_save:
				// Saving goes through onListEmptyChanged, which sends the new selections and
				// finishes the activity.
				onListEmptyChanged();			
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The warning appears only when at least one participant has been newly selected; with
		// none, back behaves normally.
		if (participantSelectFragment != null && participantSelectFragment.getNewParticipants().size() > 0) {
			showLeaveWarning();
		} else {
			super.onBackPressed();
		}
	}
	
	private void showLeaveWarning() {
		final Dialog dialog = new Dialog(AddParticipantsToChannelActivity.this, R.style.Theme_KantaDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(AddParticipantsToChannelActivity.this);
		View dialogView = inflater.inflate(R.layout.dialog_kanta, null);

		KantaTextView dialogMessage = (KantaTextView) dialogView.findViewById(R.id.dialog_message);
		final KantaTextView button = (KantaTextView) dialogView.findViewById(R.id.dialog_button_update);
		final KantaTextView cancelButton = (KantaTextView) dialogView.findViewById(R.id.dialog_button);

		dialogMessage.setText(R.string.leave_add_participants_warning);
		button.setText(R.string.ok);
		cancelButton.setText(R.string.cancel);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both dialog buttons share one listener and are told apart by comparing the
				// clicked view.
				if (v.equals(button)) {
					dialog.dismiss();
					// Calls the base back handling directly, bypassing this class's override, so
					// the warning is not shown again.
					AddParticipantsToChannelActivity.super.onBackPressed();
				} else if (v.equals(cancelButton)) {
					dialog.dismiss();
				}
			}
		};

		button.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);

		dialog.setContentView(dialogView);
		dialog.show();
	}

	@Override
	public void supportNavigateUpTo(Intent upIntent) {
		// The given up intent is ignored; a fresh ChannelActivity is started for the stored
		// channel id, and this activity is not finished here.
		openChannelActivity();
	}

	private void openChannelActivity() {
        Intent i = new Intent(this, ChannelActivity.class);
        i.putExtra("intent.channel.id.key", channelId);
        startActivity(i);
	}

	public void onListEmptyChanged() {
		ArrayList<Participant> newParticipants = participantSelectFragment.getNewParticipants();
		
		// We convert the participants to only the participantIds.
		UUID[] newParticipantsUUIDs = new UUID[newParticipants.size()];
		// Copies ids in the fragment's list order; for example three new participants give a
		// three-element array with their ids at positions 0, 1 and 2. An empty selection gives an
		// empty array, which is still sent.
		int i = 0;
		for (Participant participant : newParticipants) {
			newParticipantsUUIDs[i] = participant.getParticipantId();
			i++;
		}
		addParticipantsToChannel(newParticipantsUUIDs);
	}
	
	/**
	 * Adds the participants with the given ids to the current channel and closes the activity.
	 * 
	 * @param newParticipantsUUIDs
	 */
	private void addParticipantsToChannel(UUID[] newParticipantsUUIDs) {
		TransientChannel channelToAddParticipantTo = ChannelManager.getInstance().getChannelById(channelId).asTransientChannel();
		// The channel is looked up again at save time, and the activity finishes right after the
		// call without waiting for any reply.
		ConnectServiceProvider.getConnectService().addParticipants(channelToAddParticipantTo, newParticipantsUUIDs, true);
		finish();
	}

	@Override
	protected void onStop() {
		// Only delegates to the base implementation.
		super.onStop();
	}

	@Override
	public void onConnectionChanged(boolean show) {
		// Refreshes the title with the new connection flag, using the same title text as onCreate.
		updateTitle(show, getResources().getString(R.string.add_participants_title));
	}
	
}
