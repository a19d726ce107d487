package nl.cyradex.kanta.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.KantaEntity;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.MetadataMessageType;
import nl.cyradex.kanta.conversation.notice.NoticeType;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.tasks.ChannelHolder;
import nl.cyradex.kanta.util.EntityCopier;
import nl.cyradex.kanta.view.listeners.ConversationViewHolder;

public class ChannelAdapter extends EntityRecyclerAdapter {
    private ChannelListener listener;

    private static final int PAIR_SIZE = 2;
    private static final int GROUP_SIZE = 3;

    private boolean hideTime = false;

    private String logTag = "KANTA " + getClass().getSimpleName();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelHolder(parent, viewType);
    }

    @Override
    protected KantaEntity loadEntity(String entityId) {
        return findChannel(entityId);
    }

    public ChannelAdapter(ArrayList<Channel> channels, Context context, ChannelListener listener) {
        super(Channel.class, context);
        configure(channels, context, listener);
        registerAction(Channel.class.getName());
    }

    public ChannelAdapter(ArrayList<Channel> channels, Context context, ChannelListener listener, Boolean hideTime) {
        super(Channel.class, context);
        configure(channels, context, listener);
        this.hideTime = hideTime;
        if (hideTime) {
            registerAction(Channel.class.getName());
        }
    }


    private void configure(ArrayList<Channel> channels, Context context, ChannelListener listener) {
        ArrayList<Channel> copies = EntityCopier.cloneAll(channels);
        this.helper.addAll(copies);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void deleteEntity(String entityId) {
        Channel channel = new Channel();
        channel.setChannelId(UUID.fromString(entityId));
        helper.remove(channel);
    }

    @Override
    protected SortedList.Callback createDiffCallback() {
        return new SortedList.Callback() {
            @Override
            public boolean areContentsTheSame(Object o, Object t1) {
                return contentsTheSame((Channel) o, (Channel) t1);
            }

            @Override
            public boolean areItemsTheSame(Object o, Object t1) {
                return idsTheSame((Channel) o, (Channel) t1);
            }

            @Override
            public int compare(Object o, Object t1) {
                return compareByDate((Channel) o, (Channel) t1);
            }

            public int compareByDate(Channel channel, Channel channel2) {
                if (channel.getLastMessageDate() != null && channel2.getLastMessageDate() != null) {
                    return channel2.getLastMessageDate().compareTo(channel.getLastMessageDate());
                } else if (channel2.getLastMessageDate() != null) {
                    return 1;
                } else if (channel.getLastMessageDate() != null) {
                    return -1;
                } else {
                    return channel.getChannelId().compareTo(channel2.getChannelId());
                }
            }

            @Override
            public void onInserted(int position, int count) {
                if (listener != null) {
                    notifyItemRangeInserted(position, count);

                    if (position == 0) {
                        listener.scrollTo(position);
                    }

                    if (helper.size() == 1) {
                        listener.onListEmptyChanged();
                    }
                }

                Log.d(logTag, "Channel inserted");
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
                if (helper.size() == 0 && listener != null) {
                    listener.onListEmptyChanged();
                }
                Log.d(logTag, "Channel removed");
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
                if (toPosition == 0) {
                    listener.scrollTo(toPosition);
                }
                Log.d(logTag, "Channel moved from: " + fromPosition + " to: " + toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
                Log.d(logTag, "Channel changed");
            }

            public boolean contentsTheSame(Channel a, Channel b) {
                return a.areChannelContentsTheSame(b);
            }

            public boolean idsTheSame(Channel a, Channel b) {
                return a.getChannelId().equals(b.getChannelId());
            }
        };
    }

    public ConversationViewHolder createChannelHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.channel_row, parent, false);
        return new ConversationViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e(logTag, "Binding view for position: " + position);
        ConversationViewHolder view = (ConversationViewHolder) holder;
        Channel channel = (Channel) this.helper.getAt(position);
        holder.itemView.setAlpha(0);

        view.setChannel(channel);
        ChannelHolder channelHolder = new ChannelHolder();
        channelHolder.setChannel(channel);
        channelHolder.setView(view);

        ChannelRowTask rowTask = new ChannelRowTask();
        view.setLoadTask(rowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ChannelHolder[]{channelHolder}));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ConversationViewHolder row = (ConversationViewHolder) holder;
        row.cancelLoad();
    }

    protected Channel findChannel(String entityId) {
        Channel channel = ChannelManager.getInstance().getChannelById(UUID.fromString(entityId));
        if(!channel.isVisible()){
            channel = null;
        }
        return channel;
    }

    @Override
    protected boolean isHiddenEntity(KantaEntity entity) {
        return ((Channel) entity).isRemoved();
    }

    private class ChannelRowTask extends AsyncTask {

        private static final int INDEX_MESSAGE = 0;
        private static final int INDEX_UNREAD_COUNT = 1;
        private static final int INDEX_PREVIEW = 2;
        private static final int INDEX_LAST_MESSAGE = 4;

        private ConversationViewHolder rowHolder;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadRow((ChannelHolder[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            bindRow((List) result);
        }

        protected List<Object> loadRow(ChannelHolder... params) {
            final ChannelHolder holder = params[INDEX_MESSAGE];
            this.rowHolder = holder.getView();
            final Channel channel = holder.getChannel();

            ChannelManager.getInstance().refreshChannel(channel);

            Message lastMessage = MessageManager.getInstance().getLastMessage(channel, true);
            long unreadCount = 0;
            if (lastMessage != null) {
                unreadCount = MessageManager.getInstance().countUnread(channel);
            }

            Message message = MessageManager.getInstance().getChannelSubject(channel.getChannelId());
            String preview;
            if (message != null && message.getTextMessage() != null) {
                preview = message.getTextMessage();
            } else {
                preview = ChannelManager.getInstance().getChannelTitle(channel, context);
            }

            List<Object> result = new ArrayList<Object>();
            result.add(INDEX_MESSAGE, lastMessage);
            result.add(INDEX_UNREAD_COUNT, unreadCount);
            result.add(INDEX_PREVIEW, preview);
            result.add(3, channel);
            result.add(INDEX_LAST_MESSAGE, message);
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void bindRow(List<Object> result) {
            Message lastMessage = (Message) result.get(0);
            long unreadcount = (long) result.get(1);

            String title = (String) result.get(2);


            Channel channel = (Channel) result.get(3);

            Message message = (Message) result.get(INDEX_LAST_MESSAGE);

            if (lastMessage != null && lastMessage.getParticipant() != null) {
                String authorName;
                if (lastMessage.getParticipant().getFirstName() != null && !lastMessage.getParticipant().getFirstName().isEmpty()) {
                    authorName = lastMessage.getParticipant().getFirstName();
                } else {
                    authorName = lastMessage.getParticipant().getFamilyName();
                }
                rowHolder.getTitleWidth().setText(authorName);

                bindPreview(rowHolder, lastMessage);

                rowHolder.getLastMessageDateView().setReferenceTime(lastMessage.getDate().getTime());

                if (!hideTime){
                    rowHolder.getLastMessageDateView().setVisibility(View.VISIBLE);
                } else {
                    rowHolder.getLastMessageDateView().setVisibility(View.GONE);
                }

                rowHolder.getTitleWidth().setVisibility(View.VISIBLE);
                rowHolder.getLastMessageView().setVisibility(View.VISIBLE);
                rowHolder.getAuthorMessageDivider().setVisibility(View.VISIBLE);
            }else{
                // Without a last message or its sender the conversation is shown as new.
                rowHolder.getTitleWidth().setVisibility(View.GONE);
                rowHolder.getLastMessageDateView().setVisibility(View.GONE);
                rowHolder.getAuthorMessageDivider().setVisibility(View.GONE);
                rowHolder.getLastMessageView().setText(R.string.fragment_channels_new_conversation);
            }

            if (unreadcount == 0) {
                rowHolder.getUnreadMessagesView().setVisibility(View.GONE);
            } else {
                rowHolder.getUnreadMessagesView().setText(String.format("%s", unreadcount));
                rowHolder.getUnreadMessagesView().setVisibility(View.VISIBLE);
            }

            if (title != null){
                rowHolder.getConversationNameView().setText(title);
            }else{
                rowHolder.getConversationNameView().setText("");
            }

            if (channel.isHasLeft()) {
                rowHolder.getTitleWidth().setText("");
                rowHolder.getAuthorMessageDivider().setVisibility(View.GONE);
                rowHolder.getLastMessageView().setText(context.getResources().getString(R.string.left_conversation));
                rowHolder.getLastMessageView().setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.dark_text_color));
                rowHolder.getLastMessageDateView().setVisibility(View.GONE);
            }else{
                rowHolder.getLastMessageView().setTextColor(Color.BLACK);
            }

            bindAvatar(channel, rowHolder, message);

            ObjectAnimator.ofFloat(((RecyclerView.ViewHolder) rowHolder).itemView, "alpha", 1f).setDuration(200).start();
        }
    }

    private void bindAvatar(Channel channel, ConversationViewHolder row, Message message) {
        Object[] participants = channel.getParticipants().toArray();
        if (participants.length > 0) {
            if (participants.length == PAIR_SIZE) {
                row.bindChannelImage(channel);
            } else if (participants.length > PAIR_SIZE) {
                if (message != null && message.getTextMessage() != null && !message.getTextMessage().isEmpty()) {
                    row.showText(String.valueOf(message.getTextMessage().toUpperCase().charAt(0)));
                } else {
                    row.showImage(context.getResources().getDrawable(R.drawable.contacten_w));
                }
            } else {
                row.showPlaceholder();
            }
        }
    }


    public interface ChannelListener {
        void scrollTo(int position);

        void onChannelSelected(UUID channelId);

        void onChannelBound(UUID channelId, ConversationViewHolder holder);

        void onHolderBound(ConversationViewHolder holder);

        void onListEmptyChanged();
    }


    void bindPreview(ConversationViewHolder holder, Message chatMessage) {
        if (MessageType.TEXT_MESSAGE.equals(chatMessage.getMessageType())) {
            holder.getLastMessageView().setText(chatMessage.getTextMessage());

        } else if (MessageType.PHOTO_MESSAGE.equals(chatMessage.getMessageType())) {
            holder.getLastMessageView().setText(R.string.fragment_channels_image);

        } else if (MessageType.CHANNEL_SUBJECT.equals(chatMessage.getMessageType())) {
            holder.getLastMessageView().setText(R.string.channel_activity_subject_changed);

        }  else if (MessageType.METADATA_MESSAGE.equals(chatMessage.getMessageType())) {
            if (chatMessage.getMetadataMessage().getEventName().equals(((MetadataMessageType) MetadataMessageType.DID_ENTER_MESSAGE).getEventName())) {
                holder.getLastMessageView().setText(R.string.channel_activity_user_entered);

            } else if (chatMessage.getMetadataMessage().getEventName().equals(((MetadataMessageType) MetadataMessageType.DID_LEAVE_MESSAGE).getEventName())) {
                holder.getLastMessageView().setText(R.string.channel_activity_user_left);
            }
        }  else if (NoticeType.METADATA_TEXT_MESSAGE.equals(chatMessage.getMessageType())) {
            holder.getLastMessageView().setText(chatMessage.getTextMessage());

        }
    }

}
