package nl.cyradex.kanta.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

import java.util.UUID;

import nl.cyradex.kanta.connection.DelayedReceiver;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.util.ConnectServiceProvider;

/**
 * A {@link Switch} that toggles the muted state of a channel
 */
public class MuteSwitch extends Switch {

    private UUID channelId;

    private DelayedReceiver pendingReceiver;

    public MuteSwitch(Context context) {
        super(context);
    }

    public MuteSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuteSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The switch never flips itself on touch. super is not called and false is returned, so the
     * checked state changes only through setChecked once the toggle broadcast arrives.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Instantiate a new receiver which updates the channel and the switch when the
        // mute toggle broadcast is received
        final DelayedReceiver broadcastReceiver = new DelayedReceiver(5000L, getContext()) {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);

                // Query the channel manager for the updated channel
                final Channel updatedChannel = ChannelManager.getInstance().getChannelById(channelId);

                // Set the muted flag to the new state
                updatedChannel.setSilent(!updatedChannel.isSilent());
                ChannelManager.getInstance().updateChannel(updatedChannel);

                // Set the switch to the new state
                setChecked(updatedChannel.isSilent());

                // Unregister the broadcast
                MuteSwitch.this.unregisterReceiver(this);
            }
        };

        // Unregister the previous receiver and register the new one for the mute toggle action
        if (pendingReceiver != null) {
            unregisterReceiver(pendingReceiver);
        }
        pendingReceiver = broadcastReceiver;
        // Registered before the request is sent, so a reply broadcast cannot arrive before the
        // receiver is listening.
        registerReceiver(broadcastReceiver);

        // Invert the current switch state to reflect the users intent
        boolean newMuteState = !isChecked();

        // Send the new switch state to the connect service
        ConnectServiceProvider.getConnectService().muteChannel(channelId, newMuteState);

        // Returning false leaves the event unconsumed, so the view receives no further events of
        // this gesture.
        return false;
    }

    /**
     * Register a broadcast receiver
     *
     * @param broadcastReceiver the broadcastReceiver to register
     */
    private void registerReceiver(final DelayedReceiver broadcastReceiver) {
        final IntentFilter intentFilter = new IntentFilter();
        // Only in-process broadcasts with exactly this action reach the receiver.
        intentFilter.addAction("mute.toggle.action");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Unregister a broadcast receiver
     *
     * @param broadcastReceiver the broadcastReceiver to unregister
     */
    private void unregisterReceiver(final DelayedReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }


    /**
     * See {@link MuteSwitch#channelId}
     *
     * @param channelId the channel to mute
     */
    public void setChannelId(UUID channelId) {
        // Must be set before the first touch: the id is sent to the connect service and used to
        // look up the channel when the broadcast arrives.
        this.channelId = channelId;
    }
}
