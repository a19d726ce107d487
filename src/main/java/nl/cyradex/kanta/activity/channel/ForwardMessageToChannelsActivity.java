/*
 * Forwards one text or image message to channels the user picks from the active channels.
 * onChannelBound toggles each picked channel id in selectedChannelIds. The save action calls
 * forwardToSelectedChannels, which creates a message for each selected channel through
 * MessageManager, sends each through the connect service, then opens a channel and finishes. Any
 * other menu item and the back key clear the selection first, so they forward nothing and just
 * return to the source channel.
 */
package nl.cyradex.kanta.activity.channel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.adapter.ChannelAdapter;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.view.listeners.ConversationViewHolder;

public class ForwardMessageToChannelsActivity extends KantaBaseActivity implements ChannelAdapter.ChannelListener {

    private static final String LOG_TAG = ForwardMessageToChannelsActivity.class.getCanonicalName();
    private RecyclerView channelList;
    /**
     * The order matters: forwardToSelectedChannels pairs the nth created message with the nth id
     * in this list.
     */
    private ArrayList<UUID> selectedChannelIds;
    private String forwardedText;
    private byte[] imageBytes;
    private UUID sourceChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_message_to_channels);
        channelList = (RecyclerView) findViewById(R.id.channel_list);

        ChannelAdapter adapter = new ChannelAdapter((ArrayList<Channel>)
                ChannelManager.getInstance().getActiveChannels(), this, this, true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());

        channelList.setAdapter(adapter);
        channelList.setLayoutManager(llm);
        channelList.setHasFixedSize(true);

        selectedChannelIds = new ArrayList<>();

        // Text and image are both read under the same extra key; forwardToSelectedChannels
        // forwards text whenever forwardedText is non-null and otherwise decodes imageBytes.
        forwardedText = getIntent().getStringExtra(getString(R.string.forward_message));

        imageBytes = getIntent().getByteArrayExtra(getString(R.string.forward_message));
        // The channel the message came from; it is reopened unless exactly one target was chosen.
        sourceChannelId = (UUID) getIntent().getExtras().get("intent.channel.id.key");
        updateTitle(application.isConnected(), getString(R.string.choose_channel));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_save) {
            forwardToSelectedChannels();
        } else {
            // Any item other than save, such as up, empties the selection, so
            // forwardToSelectedChannels sends nothing and only navigates.
            selectedChannelIds.clear();
            forwardToSelectedChannels();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: nothing is forwarded and the source channel is reopened.
        selectedChannelIds.clear();
        forwardToSelectedChannels();
    }

    @Override
    public void supportNavigateUpTo(Intent upIntent) {
        super.supportNavigateUpTo(upIntent);
    }

    private void forwardToSelectedChannels() {

        // Runs in two passes: the first creates the messages in selection order, the second sends
        // them. count walks selectedChannelIds in step with messageIds, so both lists must keep
        // the same order and length.
        ArrayList<UUID> messageIds = new ArrayList<UUID>();

        for (UUID channelId : selectedChannelIds) {
            Channel channel = ChannelManager.getInstance().getChannelById(channelId);
            UUID messageId;
            if (forwardedText != null) {
                messageId = MessageManager.getInstance().sendTextMessage(forwardedText, channel, ParticipantManager.getInstance().getCurrentUser()).getMessageId();
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                messageId = MessageManager.getInstance().sendPhotoMessage(bitmap, channel, ParticipantManager.getInstance().getCurrentUser()).getMessageId();
            }
            messageIds.add(messageId);
        }

        int count = 0;

        for (UUID messageId : messageIds) {
            TransientMessage message = MessageManager.getInstance().getMessageById(messageId).asTransientMessage();
            TransientParticipant from = ParticipantManager.getInstance().getCurrentUser().asTransientParticipant();
            TransientChannel to = ChannelManager.getInstance().getChannelById(selectedChannelIds.get(count)).asTransientChannel();
            // A failed send is only logged; the loop goes on with the remaining channels.
            try {
                ConnectServiceProvider.getConnectService().sendMessage(message, to, from);
            } catch (KantaException e) {
                ErrorLogger.logError(LOG_TAG, "Exception thrown when sending message", e);
            }
            count++;
        }

        // Exactly one target opens that channel; zero or several reopen the source channel.
        // Example: picking A alone opens A, while picking A and B sends two messages and reopens
        // the source.
        if (selectedChannelIds.size() == 1) {
            openChannel(selectedChannelIds.get(0));
        } else {
            openChannel(sourceChannelId);
        }
    }

    private void openChannel(UUID channelId) {
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra("intent.channel.id.key", channelId);
        startActivity(intent);
        // Finishing means back from the opened channel does not return to this picker.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onChannelBound(UUID channelId, ConversationViewHolder viewHolder) {
        // Each call flips one channel: a second call for the same id removes it and hides its
        // check mark.
        if (selectedChannelIds.contains(channelId)) {
            viewHolder.getCheckView().setVisibility(View.GONE);
            selectedChannelIds.remove(channelId);
        } else {
            selectedChannelIds.add(channelId);
            viewHolder.getCheckView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHolderBound(ConversationViewHolder viewHolder) {
        // Nothing to do here.
    }

    @Override
    public void onChannelSelected(UUID channelId) {
        // Do nothing.
    }

    @Override
    public void scrollTo(final int position) {
        // Not used here.
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Reads the connection state from application instead of using the connected argument.
        updateTitle(application.isConnected(), getResources().getString(R.string.choose_channel));
    }

    @Override
    public void onListEmptyChanged() {
        // Not implemented
    }
}
