package nl.cyradex.kanta.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.KantaEntity;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.MetadataMessage;
import nl.cyradex.kanta.model.PhotoMessage;
import nl.cyradex.kanta.model.TextMessage;
import nl.cyradex.kanta.util.EntityCopier;
import nl.cyradex.kanta.view.message.BaseMessageViewHolder;
import nl.cyradex.kanta.view.message.MetadataMessageViewHolder;
import nl.cyradex.kanta.view.message.PhotoMessageViewHolder;
import nl.cyradex.kanta.view.message.TextMessageView;

public class MessageAdapter extends EntityRecyclerAdapter implements StickyRecyclerHeadersAdapter {
    private String logTag = "KANTA " + this.getClass().getSimpleName();
    private Channel channel;
    private MessageSelectListener listener;
    private UUID channelId;
    /**
     * Overwritten with the adapter position each time a header is bound.
     */
    private int headerPosition = -1;
    private int unreadPosition;
    private UUID participantId;
    /**
     * Defaults to construction time. Only messages dated before this count as unread in
     * getHeaderId.
     */
    private Date unreadBoundary = new Date();

    @Override
    protected KantaEntity loadEntity(String id) {
        return findMessage(id);
    }


    public MessageAdapter(Context context, UUID channelId, ArrayList<Message> data, MessageSelectListener alistener) {
        super(Message.class, context);
        this.context = context;
        this.channelId = channelId;
        this.channel = ChannelManager.getInstance().getChannelById(channelId);
        helper.addAll(EntityCopier.cloneAll(data));
        listener = alistener;
        // The current user's id decides which messages are drawn as the user's own.
        this.participantId = ParticipantManager.getInstance().getCurrentUser().getParticipantId();


        ArrayList<String> entitiesToBeRegistered = new ArrayList<String>();
        entitiesToBeRegistered.add(Message.class.getName());
        entitiesToBeRegistered.add(TextMessage.class.getName());
        entitiesToBeRegistered.add(PhotoMessage.class.getName());
        entitiesToBeRegistered.add(MetadataMessage.class.getName());
        registerActions(entitiesToBeRegistered);
    }

    /**
     * Returns null when the message is unknown or belongs to another channel, so other channels'
     * messages never enter this list.
     */
    protected Message findMessage(String messageId) {
        Message m = MessageManager.getInstance().getMessageById(UUID.fromString(messageId));
        if (m != null) {
            // The channel is refreshed before it is read, because the comparison below needs it.
            if (m.getChannel() == null) {
                MessageManager.getInstance().refreshMessage(m);
            }

            if (m.getChannel().getChannelId().equals(this.channelId)) {
                return m;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onReloadRequested() {
        helper.clear();
        helper.addAll(EntityCopier.cloneAll(MessageManager.getInstance().getMessages(channelId)));
    }

    @Override
    protected void deleteEntity(String entityId) {
        // The placeholder carries only the message id, so removal has to find the stored row from
        // the id alone.
        Message m = new Message();
        m.setMessageId(UUID.fromString(entityId));
        helper.remove(m);
    }

    @Override
    protected SortedList.Callback<Message> createDiffCallback() {
        return new SortedList.Callback<Message>() {

            @Override
            public boolean areContentsTheSame(Message m1, Message m2) {
                return contentsSame(m1, m2);
            }

            @Override
            public boolean areItemsTheSame(Message m1, Message m2) {
                return idsSame(m1, m2);
            }

            @Override
            public int compare(Message m1, Message m2) {
                return compareMessages(m1, m2);
            }

            // Only dates are compared, so edits to other fields are not reported as changes. Two
            // null dates count as equal; one null and one set do not.
            public boolean contentsSame(Message m1, Message m2) {
                if (m1.getDate() == null || m2.getDate() == null) {
                    return m1.getDate() == m2.getDate();
                }
                return m1.getDate().equals(m2.getDate());
            }

            public boolean idsSame(Message m1, Message m2) {
                return m1 != null && m2 != null && m1.getMessageId().equals(m2.getMessageId());
            }

            // Ascending by date. A dated message sorts after an undated one, for example m1 dated
            // and m2 null gives 1. Two undated messages are ordered by message id.
            public int compareMessages(Message m1, Message m2) {
                if (m1.getDate() != null && m2.getDate() != null) {
                    return m1.getDate().compareTo(m2.getDate());
                } else if (m1.getDate() != null) {
                    return 1;
                } else if (m2.getDate() != null) {
                    return -1;
                } else {
                    return m1.getMessageId().compareTo(m2.getMessageId());
                }
            }

            @Override
            public void onInserted(int position, int count) {
                MessageAdapter.this.notifyItemRangeInserted(position, count);
                if (listener != null) {
                    // Only the item at the first inserted position is passed to the listener, even
                    // when count is greater than 1.
                    listener.onMessageSelected((Message) helper.getAt(position));
                }
                Log.d(logTag, "Message inserted");
            }

            @Override
            public void onRemoved(int position, int count) {
                MessageAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int position, int count) {
                // SortedList passes the from and to positions here, not a position and a count.
                MessageAdapter.this.notifyItemMoved(position, count);
                Log.d(logTag, "Message moved");
            }

            @Override
            public void onChanged(int position, int count) {
                MessageAdapter.this.notifyItemRangeChanged(position, count);
                Log.d(logTag, "Message changed");
            }
        };
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isMine = false;
        // A negative view type marks the user's own message. For example, an own photo arrives as
        // -2 and becomes type 2 with isMine set.
        if (viewType < 0) {
            isMine = true;
            viewType *= -1;
        }
        return createMessageView(viewType, isMine, parent);
    }

    @Override
    public int getItemViewType(int position) {
        Message message = (Message) helper.getAt(position);
        boolean mine = false;
        // Only METADATA_MESSAGE skips the sender check. The other metadata kinds still read their
        // participant.
        if (message.getMessageType() != MessageType.METADATA_MESSAGE) {
            mine = message.getParticipant().getParticipantId().equals(this.participantId);
        }

        int viewType = getMessageViewType(message);
        if (mine) {
            return viewType * -1;
        } else {
            return viewType;
        }
    }

    private BaseMessageViewHolder createMessageView(int viewType, boolean mine, ViewGroup parent) {

        BaseMessageViewHolder holder = null;
        boolean groupMessage;
        // A channel with more than two participants counts as a group. The channel is looked up
        // again for every holder created.
        if (ChannelManager.getInstance().getChannelById(channelId).getParticipants().size() > 2) {
            groupMessage = true;
        } else {
            groupMessage = false;
        }
        switch (viewType) {
            case 1:
                holder = new TextMessageView(context, mine, parent, listener, groupMessage);
                break;
            case 2:
                holder = new PhotoMessageViewHolder(context, mine, parent, listener, groupMessage);
                break;
            case 3:
                holder = new MetadataMessageViewHolder(context, parent, listener, mine);
                break;
            default:
                Log.e(logTag, "Unknown message type");
        }
        return holder;
    }

    /**
     * Known types map to 1, 2 or 3. These values must stay positive and match the switch in
     * createMessageView, because the sign carries ownership.
     */
    private int getMessageViewType(Message message) {
        int viewType;
        switch (message.getMessageType()) {
            case TEXT_MESSAGE:
                viewType = 1;
                break;
            case PHOTO_MESSAGE:
                viewType = 2;
                break;
            case METADATA_MESSAGE:
            case METADATA_TEXT_MESSAGE:
            case CHANNEL_SUBJECT:
                viewType = 3;
                break;
            default:
                Log.e(logTag, "Unknown message type");
                viewType = -1;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = (Message) helper.getAt(position);
        BaseMessageViewHolder messageHolder = (BaseMessageViewHolder) holder;

        if (message.getMessageType() == MessageType.PHOTO_MESSAGE) {
            // Photo data is attached from MessageManager on every bind of a photo message.
            message.setPhotoMessage(MessageManager.getInstance().getPhotoMessage(message.getMessageId()));
        }

        boolean prevBool = false;
        boolean nextBool = false;
        boolean useNoTails = false;
        if (message.getMessageType() == MessageType.PHOTO_MESSAGE || message
                .getMessageType() == MessageType.TEXT_MESSAGE) {
            // prevBool ends up true when the previous row is a text or photo message. nextBool is
            // true when that row also has the same sender.
            prevBool = position > 0;

            if (prevBool) {
                Message m = (Message) helper.getAt(position - 1);
                prevBool = m.getMessageType() == MessageType.TEXT_MESSAGE || m.getMessageType() == MessageType.PHOTO_MESSAGE;
                // only text and photo messages are compared by sender
                nextBool = prevBool && m.getParticipant().getParticipantId().equals(message.getParticipant().getParticipantId());
            }

            if (position == 0) {
                messageHolder.adjustMargins();
            }
            // A message directly after a text or photo message from the same sender drops its
            // tail. For example, in A, A, B only the second A is tailless.
            if (nextBool && prevBool) {
                messageHolder.setTailsVisible(false);
                useNoTails = true;
            } else {
                messageHolder.setTailsVisible(true);
            }
        }

        // For message types other than text and photo, useNoTails stays false and the tails are
        // left as they are.
        messageHolder.bindMessage(message, useNoTails);
    }

    @Override
    public long getHeaderId(int position) {
        Message message = (Message) helper.getAt(position);
        // Dates are compared strictly on both ends. With last read 10:00 and boundary 10:30, a
        // message at 10:15 gets 1, while 10:00 or 10:45 gets -1. All unread messages share id 1,
        // so they fall under one header.
        if (message.getDate() != null && channel.getLastReadDate() != null && message.getDate().after(channel.getLastReadDate()) && message.getDate().before(unreadBoundary)) {
            return 1;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.unread_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        headerPosition = position;
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.textView.setText(R.string.channel_activity_unread_messages);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.unread_header_text);
        }
    }

    public interface MessageSelectListener {
        void onMessageSelected(Message message);
    }

    public void setUnreadPosition(int unreadPosition) {
        this.unreadPosition = unreadPosition;
    }

    public int getUnreadPosition() {
        return unreadPosition;
    }

    /**
     * Nothing is refreshed here. Headers already on screen change only when they are rebound.
     */
    public void setUnreadBoundary(Date unreadBoundary) {
        this.unreadBoundary = unreadBoundary;
    }
}
