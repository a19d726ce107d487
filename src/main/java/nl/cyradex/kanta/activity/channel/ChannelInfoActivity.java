/*
 * Shows and edits one channel's details: its subject, a mute switch and the participant list. The
 * channel is the UUID passed under "intent.channel.id.key". The subject field is driven by
 * editState: startEditing and stopEditing change the state, the menu item visibility, the focus
 * and the soft keyboard together. The save action sends a new subject only when hasSubjectChanged
 * accepts it. Two receivers keep the screen current: one reloads the subject on each
 * CHANNEL_SUBJECT broadcast for this channel, the other finishes the activity when the current
 * user has left this channel. Participant rows open ProfileActivity, and the other ContactListener
 * callbacks do nothing here.
 */
package nl.cyradex.kanta.activity.channel;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.adapter.ChannelParticipantAdapter;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.connection.BroadcastRegistry;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.json.ChannelContextContents;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.util.TopMessageBar;
import nl.cyradex.kanta.view.MuteSwitch;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

/**
 * Implements ContactListener so ChannelParticipantAdapter can call back into this activity; only
 * onParticipantBound acts on those calls.
 */
public class ChannelInfoActivity extends KantaBaseActivity implements ContactAdapter.ContactListener {

    private static final String LOG_TAG = ChannelInfoActivity.class.getCanonicalName();

    public static final String MUTE_TOGGLE_ACTION = "mute.toggle.action";
    public static final String MUTE_TOGGLE_INTENT_KEY = "mute.toggle.intent.key";

    /**
     * Read once in onCreate from the launching intent. It keys the subject lookups and the
     * broadcast filters, and it is passed on in the intents this screen starts.
     */
    private UUID channelId;
    /**
     * Looked up from ChannelManager once at creation. It supplies the read-only check, the initial
     * silent state and the transient channel used when sending.
     */
    private Channel channel;

    private RecyclerView participantsList;
    private ChannelParticipantAdapter participantsAdapter;
    private EditText subjectEditText;
    private LinearLayout container;
    private MuteSwitch muteSwitch;
    private Menu menu;
    /**
     * Starts as SHOWING, so the subject field is display-only until startEditing runs.
     * supportNavigateUpTo and the subject receiver both branch on it.
     */
    private EditState editState = EditState.SHOWING;
    /**
     * Stays null until onStart registers the leave receiver. onStart runs again after every stop,
     * and this null check keeps it to one registration per activity instance.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onConnectionChanged(boolean connected) {
        // Uses the generic info string, not the group title set in onCreate, so the toolbar text
        // changes after the first connection change.
        updateTitle(connected, getResources().getString(R.string.info));
    }

    private enum EditState {
        SHOWING, EDITING
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_info);

        updateTitle(application.isConnected(),
                getResources().getString(R.string.channelinfo_activity_group_toolbar_title));

        // The launching intent must carry the channel UUID under this key; the same key is reused
        // for the add-participants and up-navigation intents.
        channelId = (UUID) getIntent().getExtras().get("intent.channel.id.key");
        channel = ChannelManager.getInstance().getChannelById(channelId);

        participantsList = (RecyclerView) findView(R.id.channel_participants_list);
        subjectEditText = (EditText) findView(R.id.edit_text_onderwerp_title);
        container = (LinearLayout) findView(R.id.channel_info_container);
        muteSwitch = (MuteSwitch) findViewById(R.id.silent_switch);

        // The listener is attached before setChecked below, so the initial silent state also gets
        // the tinted track, not only later toggles by the user.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getTrackDrawable exists on the switch only from API 16, so older devices keep
                // the default track look in both states.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (isChecked) {
                        muteSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.main_color_kanta), PorterDuff.Mode.MULTIPLY);
                    } else {
                        muteSwitch.getTrackDrawable().clearColorFilter();
                    }
                }
            }
        });
        muteSwitch.setChecked(channel.isSilent());
        muteSwitch.setChannelId(channelId);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        participantsList.setLayoutManager(layoutManager);
        participantsList.setHasFixedSize(true);

        participantsAdapter = new ChannelParticipantAdapter(channelId, this);
        participantsList.setAdapter(participantsAdapter);

        // Tapping the container outside the field ends editing without saving; the typed text
        // stays in the field until the next loadSubject.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopEditing();
            }
        });

        // Fills the field from the stored subject before the receiver exists; later changes arrive
        // through the receiver below.
        loadSubject();
        BroadcastReceiver subjectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadSubject();
                // Only while editing does loadSubject replace text the user was typing, so only
                // then does a bar name the author and the new subject, shown with a duration of 2.
                if (editState == EditState.EDITING) {
                    TopMessageBar bar = new TopMessageBar(ChannelInfoActivity.this);
                    Message subject = MessageManager.getInstance().getChannelSubject(channelId);
                    String name = subject.getParticipant().getDisplayName();
                    String newSubject = subject.getTextMessage();
                    bar.showWithDuration(getString(R.string.someone_changed_channel_subject_to_subject, name, newSubject),
                            2);
                }
            }
        };
        // The registration is scoped to this channel and to CHANNEL_SUBJECT messages, so subject
        // changes in other channels do not reach this screen.
        BroadcastRegistry.getInstance(this).registerReceiver(subjectReceiver, channelId, MessageType.CHANNEL_SUBJECT);
        receivers.add(subjectReceiver);

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (receiver == null) {
            registerLeaveReceiver();
        }
    }

    @Override
    public void supportNavigateUpTo(Intent upIntent) {
        // While editing, the up button acts as cancel: it leaves edit mode and stays on this
        // screen.
        switch (editState) {
            case EDITING:
                stopEditing();
                break;
            default:
                // Otherwise the channel id goes into the up intent so the parent screen reopens
                // this same channel.
                upIntent.putExtra("intent.channel.id.key", channel.getChannelId());
                super.supportNavigateUpTo(upIntent);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only channels get no menu and menu stays null. startEditing and stopEditing only
        // touch the menu items when this branch has run.
        if (!channel.isReadOnly()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.edit_save_menu, menu);
            this.menu = menu;
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                onPressAddParticipants(null);
                break;
            case R.id.save:
                String neewSubject = subjectEditText.getText().toString();
                subjectEditText.setText(neewSubject);
                // The subject is sent only when hasSubjectChanged accepts it; either way the
                // screen returns to showing mode with the typed text still in the field.
                if (hasSubjectChanged(neewSubject)) {
                    sendSubjectMessage(neewSubject);
                }
                stopEditing();
                break;
        }
        // Every item, including the two handled above, is also passed to the base handler.
        return super.onOptionsItemSelected(item);
    }

    public void onPressAddParticipants(View button) {
        Intent intent = new Intent(this, AddParticipantsToChannelActivity.class);
        intent.putExtra("intent.channel.id.key", channelId);
        startActivity(intent);
    }

    private void sendSubjectMessage(String newSubject) {
        // Create and send the message
        Participant currentUser = ParticipantManager.getInstance().getCurrentUser();
        // MessageManager builds the subject message from the current user, which the connect
        // service then sends. A KantaException there is only logged, and the channel context
        // update below is still requested with the new subject.
        TransientMessage message = MessageManager.getInstance().sendChannelSubject(newSubject,
                ChannelManager.getInstance().getChannelById(channel.getChannelId()), currentUser);

        try {
            ConnectServiceProvider.getConnectService().sendMessage(message,
                    channel.asTransientChannel(), currentUser.asTransientParticipant());
        } catch (KantaException e) {
            ErrorLogger.logError(LOG_TAG, "Exception thrown when sending message", e);
        }

        ChannelContextContents context = new ChannelContextContents();
        context.setChannelSubject(newSubject);
        ConnectServiceProvider.getConnectService().updateChannelContext(context,
                channel.asTransientChannel(), currentUser.getParticipantId());
    }

    private boolean hasSubjectChanged(String newSubject) {
        // Empty text never counts as a change, so saving cannot clear a subject.
        if (newSubject.equals("")) {
            return false;
        }
        Message oldSubject = MessageManager.getInstance().getChannelSubject(channel.getChannelId());
        // With no stored subject, any non-empty text counts as changed; otherwise only different
        // text does. Example: stored "Planning" and typed "Planning" gives false, but typed
        // "planning" gives true because equals is case-sensitive.
        if (oldSubject != null && oldSubject.getTextMessage().equals(newSubject)) {
            return false;
        } else {
            return true;
        }
    }

    private void startEditing() {
        editState = EditState.EDITING;
        // Menu items are addressed by position: editing hides item 0 and shows and enables item 1,
        // and stopEditing reverses this. Reordering edit_save_menu changes which item appears in
        // each state.
        if (menu != null) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
            menu.getItem(1).setEnabled(true);
        }
        // Editing starts from the latest stored subject, with the cursor placed after its last
        // character.
        Message message = MessageManager.getInstance().getChannelSubject(channelId);
        if (message != null) {
            subjectEditText.setText(message.getTextMessage());
        }
        subjectEditText.setEnabled(true);
        subjectEditText.setSelection(subjectEditText.getText().length());
        subjectEditText.requestFocus();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard after focus is requested; stopEditing hides it again through the
        // field's window token.
        im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void stopEditing() {
        // Saves nothing and keeps the typed text; the save action sends its subject before calling
        // this.
        editState = EditState.SHOWING;
        if (menu != null) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
        subjectEditText.clearFocus();
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(subjectEditText.getWindowToken(), 0);
        subjectEditText.setEnabled(false);
    }

    private void loadSubject() {
        Message message = MessageManager.getInstance().getChannelSubject(channelId);
        // With no stored subject message, the field keeps whatever text it already holds.
        if (message != null) {
            subjectEditText.setText(message.getTextMessage());
        }
    }

    public void showLeaveConversationDialog(View button) {
        final Dialog dialog = new Dialog(this, R.style.Theme_KantaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_kanta, null);

        // Reuses the dialog_kanta layout: its update button becomes the leave button and its other
        // button becomes cancel.
        final TextView updateButton = (TextView) view.findViewById(R.id.dialog_button_update);
        final TextView cancelButton = (TextView) view.findViewById(R.id.dialog_button);

        cancelButton.setText(getString(R.string.cancel));
        cancelButton
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_cancel));
        updateButton.setText(getString(R.string.leave_conversation));

        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.leave_conversation_warning));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Leaving needs a connection; offline it only shows the no-connection notice.
                // Nothing here closes the activity; that happens in the leave receiver when the
                // broadcast for this channel arrives.
                if (application.isConnected()) {
                    ChannelManager.getInstance().leaveChannel(channelId);
                } else {
                    showLoadingResource(R.string.alert_no_connection, true);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Returning false for every contact means the adapter never marks a row as selected here.
     */
    @Override
    public boolean isSelected(UUID contactId) {
        // Nothing should be selected in this activity.
        return false;
    }

    @Override
    public void onViewRegistered(SwipeCheckableViewHolder holder) {
        // Nothing should happen when an item is clicked here.
    }

    @Override
    public void createTimeoutTask(String searchTerm) {
        // No search in this screen so no need for timeout tasks.
    }

    @Override
    public void onParticipantClicked(Participant participant) {
        // Do nothing on an onClick
    }

    @Override
    public void onParticipantBound(Participant participant,
                                   ParticipantViewHolder participantViewHolder) {
        // Every call opens ProfileActivity for the given participant, with this class name passed
        // as the sender under its own key.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("intent.participant.key", participant);
        intent.putExtra("intent.sender.class.key", ChannelInfoActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onParticipantDeleted(Participant participant) {
        // This feature is not implemented in this screen.
    }

    @Override
    public void onListEmptyChanged() {
        // Nothing to show here.
    }

    private void registerLeaveReceiver() {
        // The leave broadcast must carry a channel UUID under "participant.channel.intent.key".
        // Only a match with this screen's channel closes it, so leaving another channel leaves
        // this screen open.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UUID id = (UUID) intent.getExtras().get(
                        "participant.channel.intent.key");
                if (id != null && id.equals(channelId)) {
                    if (intent.getAction().equalsIgnoreCase(
                            "participant.current.left.channel.action")) {
                        finish();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(
                "participant.current.left.channel.action");
        // Registered on the application context's LocalBroadcastManager and added to the inherited
        // receivers list alongside the subject receiver.
        LocalBroadcastManager.getInstance(KantaApplication.getInstance().getApplicationContext())
                .registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point for a layout click handler; the clicked view is ignored.
     */
    public void startEditSubject(View view) {
        subjectEditText.setEnabled(true);
        startEditing();
    }

}
