/*
 * Shows a text message in a channel bubble. The constructor picks the incoming or outgoing layout
 * and container and attaches the base long-click menu to that container. Auto-linking is on, so
 * bindMessage sets the text and then rewrites the resulting URL spans: web links open in
 * OpenLinkActivity and every link takes the URL color. Binding also sets the relative date, shows
 * or hides the sender name for incoming messages, and sets the status icon for outgoing ones.
 */
package nl.cyradex.kanta.view.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.MessageAdapter;
import nl.cyradex.kanta.activity.channel.OpenLinkActivity;
import nl.cyradex.kanta.model.Message;

/**
 * A view holder class that represents the visual appearance of a TextMessage. It
 * extends the {@link BaseMessageViewHolder} and has the same properties. It has
 * its own providual appearance.
 */
public class TextMessageView extends BaseMessageViewHolder {

	/**
	 * Message viewtype
	 */
	public static final int VIEW_TYPE_TEXT = 1;

	/**
	 * The textView of the Message
	 */
	private TextView textView;

	/**
	 * Whether the Message is outgoing
	 */
	private boolean outgoing;

	private TextView nameText;

	private boolean showSenderName;

	public TextMessageView(Context context, boolean outgoing, ViewGroup parent,
			MessageAdapter.MessageSelectListener listener, boolean showSenderName) {

		super(
				context,
				LayoutInflater
						.from(context)
						.inflate(
								outgoing ? R.layout.text_message_outgoing
										: R.layout.text_message_incomming,
								parent, false), listener, outgoing);
		textView = (TextView) itemView.findViewById(R.id.textMessageTextView);
		// Linkify.ALL makes each later setText add URLSpans for web addresses, email addresses,
		// phone numbers and map addresses, which forwardMessage below then processes.
		textView.setAutoLinkMask(Linkify.ALL);

		if (!outgoing) {
			nameText = (TextView) itemView.findViewById(R.id.incoming_name_frame);
			container = (LinearLayout) itemView
					.findViewById(R.id.incoming_text_container);
		} else {
			container = (LinearLayout) itemView
					.findViewById(R.id.text_message_container);

		}
		dateTextView = (RelativeTimeTextView) itemView
				.findViewById(R.id.dateTextView);
		this.outgoing = outgoing;
		this.showSenderName = showSenderName;

		registerLongClickMenu(container);
	}

	@Override
	public void bindMessage(final Message message, boolean sameSender) {

		this.message = message;
		// The portrait loads only when sameSender is false. The message field is set first because
		// loadAuthorPortrait reads it.
		if (!sameSender) {
			loadAuthorPortrait();
		}

		textView.setText(message.getTextMessage());
		// This call must follow setText, because the URL spans it rewrites exist only after
		// auto-linking has processed the new text.
		forwardMessage();
		dateTextView.setReferenceTime(message.getDate().getTime());
		
		// With names enabled on an incoming message, the name shows for a new sender and hides for
		// a repeat. Otherwise the name view is not touched.
		if (showSenderName && !outgoing && !sameSender) {
			nameText.setText(message.getParticipant().getDisplayName());
			nameText.setVisibility(View.VISIBLE);
		} else if (showSenderName && !outgoing && sameSender){ 
			nameText.setVisibility(View.GONE);
		}

		if (outgoing) {
			// The pending icon is set here directly, and setStatusIcon then replaces it with the
			// sent icon once the server has the message.
			ImageView iv = (ImageView) (container.findViewById(R.id.ivMsgStatus));
			iv.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_message_pending));
			setStatusIcon(container, message);
		}
	}

	/**
	 * Makes http links open inside the app and shows URL's in the right color
	 */
    private void forwardMessage() {
		SpannableString val = SpannableString.valueOf(textView.getText());
		URLSpan[] urlSpans = val.getSpans(0, val.length(), URLSpan.class);
		for (URLSpan span : urlSpans) {
			int start = val.getSpanStart(span);
			int end = val.getSpanEnd(span);
			// Only URLs containing "http" are sent in-app, so https pages are, but mailto: or tel:
			// links are not. Every link, sent in-app or not, is recolored.
			if (span.getURL().contains("http")) {
				val.removeSpan(span);
				val.setSpan(new InAppURLSpan(span.getURL(), context), start,
						end, 0);
			}

			val.setSpan(
					new ForegroundColorSpan(ContextCompat.getColor(
							context, R.color.url_color)), start, end, 0);
		}
	}

    @Override
    public void onClick(View v) {
    	
    }
    
    /**
     * URL span that opens its link in the {@link OpenLinkActivity}
     */
    private static class InAppURLSpan extends URLSpan {
    	
    	private String url;
    	
    	private Context context;
    	
    	public InAppURLSpan(String url, Context context) {
    		
    		super(url);
    		
    		this.url = url;
    		this.context = context;
    	}
    	
        /**
         * Opens the link with the context given at construction, not the widget's, and passes the
         * URL under the "url" extra.
         */
        @Override public void onClick(View widget) {
        	
        	Intent intent = new Intent(context, OpenLinkActivity.class);
        	intent.putExtra("url", url);
        	context.startActivity(intent);
        }
    }
}
