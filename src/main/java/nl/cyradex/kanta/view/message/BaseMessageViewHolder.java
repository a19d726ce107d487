package nl.cyradex.kanta.view.message;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.MessageAdapter;
import nl.cyradex.kanta.activity.channel.ForwardMessageToChannelsActivity;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.DialogFactory;

/**
 * Abstract class that represents the visual appearance of a message inside a
 * channel (textmessage, metadata, image). 
 *
 */
public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener {

	/**
	 * Makes debugging easier
	 */
	private String tag = "KANTA " + this.getClass().getSimpleName();

	/**
	 * The date of the message
	 */
	protected RelativeTimeTextView dateTextView;
	/**
	 * The message that is displayed. 
	 */
	protected Message message;
	
	/**
	 * The callback that is attached to this object
	 */
	protected MessageAdapter.MessageSelectListener callback;

	private View rootView;

	/**
	 * This is null when the inflated layout has no portrait view. setTailsVisible checks for that
	 * before use.
	 */
	private CircleImageView authorPortrait;

	/**
	 * Either tail may be absent from a layout, so each one is null-checked before use.
	 */
	private ImageView tailIncoming, tailOutgoing;

	/**
	 * The context of the calling class.
	 */
	protected Context context;

	/**
	 * Whether the message is outgoing.
	 */
	protected boolean outgoing;

	/**
	 * Layout of the message whose margins are adjusted
	 */
	private RelativeLayout messageContainer;

	/**
	 * Alert dialog for forwarding the message.
	 */
	protected AlertDialog dialog;
	
	/**
	 * Linearlayout that contains the whole Message and is needed for other classes
	 * which has been inheritted.
	 */
	protected LinearLayout container;
	
	protected ValueAnimator animator;

	/**
	 * Creates the view holder for a message view.
	 * @param context
	 * 		a reference to the context of the calling class.
	 * @param view
	 * 		the inflated view of the message.
	 * @param listener 
	 * 		a listener that catches events on this message.
	 * @param outgoing
	 * 		whether the message is outgoing.
	 */
	public BaseMessageViewHolder(Context context, final View view,
			MessageAdapter.MessageSelectListener listener, boolean outgoing) {

		super(view);

		rootView = view;
		this.context = context;
		callback = listener;
		this.outgoing = outgoing;

		if (dateTextView != null) {
			dateTextView.setTypeface(Typeface.createFromAsset(context.getAssets(),
					"fonts/MuseoSans-300.otf"));
		}

		// findViewById returns null for ids the inflated layout lacks. The same constructor serves
		// text, photo and metadata layouts.
		authorPortrait = (CircleImageView) view
				.findViewById(R.id.authorPortraitImageView);
		tailIncoming = (ImageView) view.findViewById(R.id.ivMsgTailIn);
		tailOutgoing = (ImageView) view.findViewById(R.id.ivMsgTailOut);
		// adjustMargins casts this view's layout params to RecyclerView.LayoutParams. That cast
		// only succeeds while this view is the item's root inside the RecyclerView.
		messageContainer = (RelativeLayout) view
				.findViewById(R.id.message_container);
	}

	/**
	 * Binds an abstract message. Implementation depends on the type of Message. 
	 * The resulting <code>View</code> depends on <code>hasHeader</code>.
	 * 
	 * @param message
	 *            The message that needed to be bound.
	 * @param hasHeader
	 *            When true, the author portrait is not loaded and the name of
	 *            the sender is hidden.
	 */
	public abstract void bindMessage(Message message, boolean hasHeader);

	/**
	 * Method that adds an icon to the information div of a view.
	 * @param view
	 * 		the view which contains the information like a date. 
	 * @param message
	 * 		the message that needs to be bound. 
	 */
	protected void setStatusIcon(View view, Message message) {

		// A null view is skipped without setting any icon.
		if (view != null) {
			ImageView iv;
			if (message.isReceivedFromServer()) {
				iv = (ImageView) (view.findViewById(R.id.ivMsgStatus));
				BitmapUtil.setImageResource(context, iv, R.drawable.ic_message_sent);
			} else {
				iv = (ImageView) (view.findViewById(R.id.ivMsgStatus));
				BitmapUtil.setImageResource(context, iv, R.drawable.ic_message_pending);
			}
		}
	}

	/**
	 * Sets the top margin of the message container to its bottom margin.
	 */
	public void adjustMargins() {
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) messageContainer
				.getLayoutParams();
        // The top margin copies the bottom margin, so a bottom margin of 8 px gives a top margin
        // of 8 px. Calling this again changes nothing.
        params.setMargins(params.leftMargin, params.bottomMargin, params.rightMargin, params.bottomMargin);

		messageContainer.setLayoutParams(params);
	}

	/**
	 * Hides or shows the message tails and, for incoming messages, the author portrait.
	 * @param visible
	 * 		whether a tail is visible or not
	 */
	public void setTailsVisible(boolean visible) {

		// When showing, only the tail for the message's direction appears, and the portrait
		// appears only for incoming messages. Hiding uses INVISIBLE so the space is kept and the
		// bubbles don't shift.
		if (visible) {
			if (!outgoing) {
				if (authorPortrait != null)
					authorPortrait.setVisibility(View.VISIBLE);
				if (tailIncoming != null)
					tailIncoming.setVisibility(View.VISIBLE);
			} else {
				if (tailOutgoing != null)
					tailOutgoing.setVisibility(View.VISIBLE);
			}
		} else {
			if (tailIncoming != null)
				tailIncoming.setVisibility(View.INVISIBLE);
			if (tailOutgoing != null)
				tailOutgoing.setVisibility(View.INVISIBLE);
			if (authorPortrait != null)
				authorPortrait.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Creates a dialog so that the user can decide whether he wants to forward
	 * the message.
	 */
	protected AlertDialog createForwardDialog() {

		// The order of these options fixes the indices in the switch below: 0 is forward, 1 is
		// cancel.
		final String[] options = new String[] {
				context.getResources().getString(R.string.forward_message),
				context.getResources().getString(R.string.cancel) };

		return DialogFactory.createListDialog(context, options,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							forwardMessage();
							break;
						case 1:
							dialog.dismiss();
							break;
						}
					}
				});
	}

	/**
	 * Method for forwarding a Message
	 */
	private void forwardMessage() {
		// A photo message without its bytes cannot be forwarded.
		if (message.getMessageType().equals(MessageType.PHOTO_MESSAGE) && message.getPhotoMessage() == null) {
			Toast.makeText(context, R.string.photo_error, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(context,
				ForwardMessageToChannelsActivity.class);
		// The extra keys come from string resources, so the receiving activity must read them with
		// the same resources.
		intent.putExtra(context.getString(R.string.message_type),
				message.getMessageType().toString());

		// Only text and photo messages carry their content. Other types forward just the type and
		// the channel id.
		if (message.getMessageType().equals(MessageType.TEXT_MESSAGE)) {
			intent.putExtra(
					context.getResources().getString(R.string.forward_message),
					message.getTextMessage());
		} else if (message.getMessageType().equals(MessageType.PHOTO_MESSAGE)) {
			intent.putExtra(
					context.getResources().getString(R.string.forward_message),
					message.getPhotoMessage());
		}

		// passes the id of the channel the message belongs to
		intent.putExtra("intent.channel.id.key", message
				.getChannel().getChannelId());

		// closes the calling Activity
		((Activity) context).finish();

		// finish() only schedules the activity to close, so this context can still start the
		// forward activity. The cast above requires the context to be an Activity.
		context.startActivity(intent);
	}

	/**
	 * When a long click happens on the view, it shows a dialog to resend, delete
	 * or forward a message that has not reached the server, or else a dialog to
	 * forward the message.
	 * 
	 * @param root
	 * 		the view that reacts on a long click
	 */
	protected void registerLongClickMenu(View root) {
		if (root != null) {
			// The order of these options fixes the indices 0 to 3 in the switch below.
			final String[] options = new String[] {
					context.getResources().getString(R.string.channel_activity_resend_message),
					context.getResources().getString(R.string.channel_activity_delete_message),
					context.getResources().getString(R.string.forward_message),
					context.getResources().getString(R.string.cancel) };

			// The menu is built once per holder. The listener reads the message field when
			// clicked, so after the holder is recycled it acts on the currently bound message.
			final AlertDialog menuDialog = DialogFactory.createListDialog(
					context, options,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								MessageManager.getInstance().resendMessage(message);
								break;
							case 1:
								MessageManager.getInstance().deleteMessage(message);
								break;
							case 2:
								forwardMessage();
								break;
							case 3:
								dialog.dismiss();
								break;
							}
						}
					});
			root.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Messages not yet on the server get the full menu. Delivered messages only
					// get the forward dialog, which is created on the first long click and then
					// reused.
					if (!message.isReceivedFromServer()) {
						menuDialog.show();
					} else {
						if (dialog == null) {
							dialog = createForwardDialog();
						}
						dialog.show();
					}

					// Returning true consumes the long click, so no normal click follows it.
					return true;
				}
			});
		}
	}

	/*
	 * Loads the portrait of the author
	 */
	protected void loadAuthorPortrait() {
		// No portrait is loaded for the current user's own messages. The thumbnail is fetched off
		// the main thread.
		final Message boundMessage = message;
		if (!boundMessage.getParticipant().isCurrentUser()) {
			AsyncRunner.submit(new Runnable() {
				@Override
				public void run() {
					final byte[] portrait = ParticipantManager.getInstance().getParticipantThumbnail(boundMessage.getParticipant().getParticipantId());
					// When no thumbnail is found, the portrait view keeps whatever image it
					// already shows.
					if (portrait != null) {
						// The view is only updated on the main thread.
						AsyncRunner.runOnMain(new Runnable() {
							@Override
							public void run() {
								if (message != boundMessage) {
									return;
								}
								ImageView iv = (ImageView) itemView.findViewById(R.id.authorPortraitImageView);
                                iv.setImageBitmap(BitmapUtil.decodeOrDefault(portrait, iv.getResources()));
							}
						});
					}
				}
			});
		}
	}
}
