/*
 * Holds the views of one conversation row in a channel list and sends its taps to a
 * ChannelAdapter.ChannelListener, using the channel id stored by setChannel. The avatar area has
 * three states: a text label, a drawable image, or the participant portrait or placeholder. Each
 * show method sets visibility on the views involved, so a recycled row does not keep the previous
 * state. A pending image load can be attached with setLoadTask, which cancels any earlier load
 * first. The swipe container, the delete action view and the checked flag come from
 * SwipeCheckableViewHolder.
 */
package nl.cyradex.kanta.view.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.ChannelAdapter;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

public class ConversationViewHolder extends SwipeCheckableViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private String logTag = "KANTA " + this.getClass().getSimpleName();

    private TextView lastMessageAuthorView;
    private TextView lastMessageView;
    private RelativeTimeTextView lastMessageDateView;
    private TextView conversationNameView;
    private TextView unreadMessagesView;
    private RelativeLayout channelImageContainer;
    private TextView channelImageTextView;
    private ImageView channelImageView;
    private CircleImageView portraitView;
    private ImageView checkView;
    /**
     * Load currently attached to this row. setLoadTask replaces it and cancelLoad clears it.
     */
    private AsyncTask loadTask;

    private ChannelAdapter.ChannelListener listener;
    /**
     * Set by setChannel and handed to the listener on each tap, so setChannel must run before taps
     * are reported for the right channel.
     */
    private UUID channelId;
    private TextView authorMessageDivider;

    public ConversationViewHolder(View view, ChannelAdapter.ChannelListener listener) {
        super(view);
        this.listener = listener;
        this.lastMessageAuthorView = (TextView) itemView.findViewById(R.id.lastMessageAuthorTextView);
        this.lastMessageView = (TextView) itemView.findViewById(R.id.lastMessageTextView);
        this.lastMessageDateView = (RelativeTimeTextView) itemView.findViewById(R.id.lastMessageDateTextView);
        this.conversationNameView = (TextView) itemView.findViewById(R.id.conversation_name);
        this.unreadMessagesView = (TextView) itemView.findViewById(R.id.numberOfUnreadMessagesTextView);
        this.portraitView = (CircleImageView) itemView.findViewById(R.id.portraitContainer);
        this.channelImageContainer = (RelativeLayout) itemView.findViewById(R.id.channel_image_container);
        this.channelImageTextView = (TextView) itemView.findViewById(R.id.channel_image_textview);
        this.channelImageView = (ImageView) itemView.findViewById(R.id.channel_image);
        this.authorMessageDivider = (TextView) itemView.findViewById(R.id.author_message_divider);
        this.checkView = (ImageView) view.findViewById(R.id.check);

        // Tap and long press on the swipeable container are handled by this class's own onClick
        // and onLongClick.
        container.setOnClickListener(this);
        container.setOnLongClickListener(this);

        this.actionView = (RelativeLayout) itemView.findViewById(R.id.deleteButton);
        this.titleView = (TextView) itemView.findViewById(R.id.delete_button_text);
        // The delete action shares onClick, which tells it apart from the container by comparing
        // views.
        this.actionView.setOnClickListener(this);
    }

    public TextView getTitleWidth() {
        return lastMessageAuthorView;
    }

    public TextView getLastMessageView() {
        return lastMessageView;
    }

    public TextView getUnreadMessagesView() {
        return unreadMessagesView;
    }

    public RelativeTimeTextView getLastMessageDateView() {
        return this.lastMessageDateView;
    }

    public CircleImageView getPortraitView() {
        return portraitView;
    }

    /**
     * Resets per-row swipe state on rebind. It clears the checked flag and moves the container
     * back to x=0, so a row that was swiped open earlier is not shown shifted.
     */
    public void setChannel(Channel channel) {
        channelId = channel.getChannelId();
        checked = false;
        container.setX(0);
    }

    public void showText(String label) {
        getPortraitView().setVisibility(View.GONE);
        getChannelImageView().setVisibility(View.GONE);
        getChannelImageTextView().setText(label);
        getChannelImageTextView().setVisibility(View.VISIBLE);
        getChannelImageContainer().setVisibility(View.VISIBLE);
    }

    public void showImage(Drawable drawable) {
        getPortraitView().setVisibility(View.GONE);
        getChannelImageTextView().setVisibility(View.GONE);
        getChannelImageView().setImageDrawable(drawable);
        getChannelImageContainer().setVisibility(View.VISIBLE);
        getChannelImageView().setVisibility(View.VISIBLE);
    }

    public void showPlaceholder() {
        // Hiding the container also hides the image and text inside it, so only the portrait with
        // the empty-chat drawable stays visible.
        getPortraitView().setImageResource(R.drawable.empty_chat);
        getChannelImageTextView().setVisibility(View.GONE);
        getChannelImageContainer().setVisibility(View.GONE);
        getPortraitView().setVisibility(View.VISIBLE);
    }

    public void bindChannelImage(Channel channel) {
        // Only the channel's other participant is drawn. When none is found, the avatar views are
        // left as they were and an error is logged.
        Participant participant = ChannelManager.getInstance().getOtherParticipant(channel);

        if (participant != null) {
            byte[] thumbnailArr = ParticipantManager.getInstance().getParticipantThumbnail(participant.getParticipantId());
            Bitmap thumbnail = BitmapUtil.decodeOrDefault(thumbnailArr, itemView.getResources());

            getChannelImageContainer().setVisibility(View.GONE);
            getPortraitView().setVisibility(View.VISIBLE);
            getPortraitView().setImageBitmap(thumbnail);
        } else {
            Log.e(logTag, "Other participant is null");
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the container reports both the channel id and this holder. A tap on the delete
        // action reports only the channel id.
        if (view.equals(container)) {
            listener.onChannelBound(channelId, this);
        } else if (view.equals(actionView)) {
            listener.onChannelSelected(channelId);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press on the container. Any other view returns false
        // and leaves the event unhandled.
        if (view.equals(container)) {
            listener.onHolderBound(this);
            return true;
        }
        return false;
    }

    public ImageView getCheckView() {
        return checkView;
    }

    public TextView getConversationNameView() {
        return conversationNameView;
    }

    public RelativeLayout getChannelImageContainer() {
        return channelImageContainer;
    }

    public TextView getChannelImageTextView() {
        return channelImageTextView;
    }

    public ImageView getChannelImageView() {
        return channelImageView;
    }

    public TextView getAuthorMessageDivider() {
        return authorMessageDivider;
    }

    public void setAuthorMessageDivider(TextView divider) {
        this.authorMessageDivider = divider;
    }

    public void setLoadTask(AsyncTask task) {
        // Cancelling first means the holder tracks at most one load at a time.
        cancelLoad();
        this.loadTask = task;
    }

    public void cancelLoad() {
        // cancel(true) allows the running task to be interrupted. The reference is dropped only
        // when this branch runs.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
