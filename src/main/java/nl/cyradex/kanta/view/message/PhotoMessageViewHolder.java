/*
 * Shows a photo in a channel bubble and picks the incoming or outgoing layout once, in the
 * constructor. The constructor attaches a tap that opens the full viewer for the bound message,
 * plus the base long-click menu. bindMessage fills the photo from the bitmap cache, or starts an
 * async load sized by targetWidth. It then sets the relative date and shows either the send status
 * or the sender name. targetWidth casts the context to Activity, so the holder needs an Activity
 * context.
 */
package nl.cyradex.kanta.view.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.MessageAdapter;
import nl.cyradex.kanta.fragment.photo.PhotoViewerActivity;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.util.BitmapUtil;

/**
 * A view holder class that represents the visual appearance of a PhotoMessage. It
 * extends the {@link BaseMessageViewHolder} and has the same properties. It has
 * its own providual appearance.
 */
public class PhotoMessageViewHolder extends BaseMessageViewHolder {
	
	/**
	 * Message viewtype
	 */
	public static final int VIEW_TYPE_PHOTO = 2;
	
	/**
	 * String for debugging purposes
	 */
	private String tag = "KANTA " + this.getClass().getSimpleName();

	/**
	 * The PhotoMessage's ImageView
	 */
	private ImageView photoView;
	
	/**
	 * Whether the PhotoMessage is outgoing
	 */
	private boolean outgoing;
	
	/**
	 * A TextView that contains the name above the Message
	 */
	private TextView nameText;
	
	/**
	 * Whether the name needs to be shown
	 */
	private boolean showSenderName;

	public PhotoMessageViewHolder(Context context, boolean outgoing,
			ViewGroup parent, MessageAdapter.MessageSelectListener listener, boolean showSenderName) {

		super(
				context,
				LayoutInflater
						.from(context)
						.inflate(
								outgoing ? R.layout.photo_message_outgoing
										: R.layout.photo_message_incomming,
								parent, false), listener, outgoing);
		
		this.outgoing = outgoing;
		this.showSenderName = showSenderName;

		photoView = (ImageView) itemView.findViewById(R.id.photoMessageImageView);
		container = (LinearLayout) itemView.findViewById(R.id.photo_message_container);
		dateTextView = (RelativeTimeTextView) itemView
				.findViewById(R.id.dateTextView);
		// Only incoming layouts are searched for the name view, so nameText stays null for
		// outgoing holders and is used only on the incoming branch of bindMessage.
		if (!outgoing)
			nameText = (TextView) itemView
					.findViewById(R.id.incoming_name_frame);

		registerLongClickMenu(photoView);

		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The message id is read at tap time, not at construction, so the viewer opens
				// whichever message was bound last.
				Intent intent = new Intent(v.getContext(),
						PhotoViewerActivity.class);
				intent.putExtra(
						"intent.message.id.key",
						message.getMessageId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(intent);
			}
		});
	}

	@Override
	public void bindMessage(Message message, boolean hasHeader) {

		// The field must be set before loadAuthorPortrait runs, because that method captures it
		// and later checks that the holder was not rebound.
		this.message = message;
		if (!hasHeader) {
			loadAuthorPortrait();
		}

		if (message.getPhotoMessage() != null) {

			// The cache key covers the photo bytes and the target width, as BitmapLoadTask stores it.
			Bitmap cachedBitmap = BitmapUtil.getCachedBitmap(BitmapUtil.sampledCacheKey(message.getPhotoMessage(), targetWidth()));
			// A cache hit is shown at once. On a miss, loadBitmapAsync gets the view, the bytes
			// and the same width that formed the key.
			if (cachedBitmap != null) {
				photoView.setImageBitmap(cachedBitmap);
			} else {
				BitmapUtil.loadBitmapAsync(photoView, message
						.getPhotoMessage(), targetWidth(), true);
			}
		} else {
			// With no photo bytes, only an error is logged and photoView keeps whatever it showed
			// before.
			Log.e(tag, "PhotoMessage is null");
		}

		dateTextView.setReferenceTime(message.getDate().getTime());

		if (outgoing) {
			setStatusIcon(container, message);
		} else if (showSenderName) {
			if (!hasHeader) {
				nameText.setText(message.getParticipant().getDisplayName());
				nameText.setVisibility(View.VISIBLE);
			} else {
				nameText.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onClick(View v) {
    	
    }
    
    private int targetWidth() {
    	
		DisplayMetrics display = new DisplayMetrics(); 
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(display);
		int width = display.widthPixels;
		// Width is the screen width minus the edge margin on both sides. For example, 1080 px with
		// a 47.7 px margin gives 984.6, and the int cast truncates that to 984 before Math.round,
		// so the rounding changes nothing.
		float margin = context.getResources().getDimension(R.dimen.message_area_to_screen_edge_margin);
		
		return Math.round((int)(width - 2 * margin));
    }
}
