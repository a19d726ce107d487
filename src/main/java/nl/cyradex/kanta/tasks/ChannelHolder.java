/*
 * Mutable pair that keeps a conversation view holder together with the Channel model it shows.
 * Both fields stay null until their setters are called.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.view.listeners.ConversationViewHolder;

public class ChannelHolder {

    private ConversationViewHolder view;
    private Channel channel;

    public ConversationViewHolder getView() {
        return view;
    }

    public void setView(ConversationViewHolder view) {
        this.view = view;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
