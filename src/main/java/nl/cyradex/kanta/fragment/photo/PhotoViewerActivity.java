/*
 * Shows the photo of one message full screen and lets the user forward it to channels. onCreate
 * reads the message UUID from the intent, loads the photo bytes through MessageManager and decodes
 * them into a Bitmap kept in a field. The info menu opens a bottom dialog whose first item
 * forwards that Bitmap as JPEG bytes, and onDestroy recycles it. Up navigation and forwarding both
 * look the message up again by the same UUID to pass its channel id.
 */
package nl.cyradex.kanta.fragment.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.activity.channel.ForwardMessageToChannelsActivity;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.util.BitmapUtil;

public class PhotoViewerActivity extends KantaBaseActivity {

	public static final String EXTRA_MESSAGE_ID = "intent.message.id.key";

	private Bitmap photoBitmap;

	private String logTag = "KANTA " + getClass().getSimpleName();

	private UUID messageId;

	private AlertDialog.Builder dialogBuilder;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_photo_viewer);

		// EXTRA_MESSAGE_ID must hold a UUID, which is cast directly.
		messageId = (UUID)getIntent().getExtras().get(EXTRA_MESSAGE_ID);
		byte[] photoMessage = null;
		final Message message = MessageManager.getInstance().getMessageById(messageId);

		photoMessage = MessageManager.getInstance().getPhotoMessage(messageId);
		// The fetched bytes overwrite the message's photo, so the null check below tests what
		// getPhotoMessage returned.
		message.setPhotoMessage(photoMessage);
		
		if (message.getPhotoMessage() == null) {
			// On a null photo only a toast is shown; photoBitmap stays null, which forwardPhoto
			// checks.
			Log.e(logTag, "Error photo was null");
			Toast.makeText(this, R.string.photo_error, Toast.LENGTH_SHORT).show();
		} else {

			photoBitmap = BitmapFactory.decodeByteArray(message.getPhotoMessage(), 0, message.getPhotoMessage().length);
			final ImageView fullImageView = (ImageView)findViewById(R.id.full_image_view);
			fullImageView.setImageBitmap(photoBitmap);

			// The title reflects the connection state; onConnectionChanged refreshes it later.
			this.updateTitle(application.isConnected(), this.getResources().getString(R.string.photo));
		}
	}

	private void forwardPhoto() {
		if (photoBitmap == null) {
			Toast.makeText(this, R.string.photo_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(PhotoViewerActivity.this, ForwardMessageToChannelsActivity.class);
		// The extra key is the localized forward_message string, so the receiving activity must
		// read it with the same resource; the bitmap is re-encoded as JPEG rather than passing the
		// loaded bytes.
		intent.putExtra(getResources().getString(R.string.forward_message), BitmapUtil.toJpegBytes(photoBitmap));
		intent.putExtra("intent.channel.id.key", MessageManager.getInstance().getMessageById(messageId).getChannel().getChannelId());
		startActivity(intent);
		// Finishing removes the viewer from the back stack once the forward screen starts.
		finish();

	}

	@Override
	protected void onDestroy() {
		if (photoBitmap != null) {
			// Recycled only when the activity is destroyed; by then forwardPhoto has already
			// turned it into bytes.
			photoBitmap.recycle();
		}
		super.onDestroy();

	}

	@Override
	public void supportNavigateUpTo(final Intent upIntent) {
		// Adds the viewed message's channel id under the same key forwardPhoto uses.
		upIntent.putExtra("intent.channel.id.key", MessageManager.getInstance().getMessageById(messageId).getChannel().getChannelId());

		NavUtils.navigateUpTo(this, upIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_info, menu);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_info:
				dialogBuilder = new AlertDialog.Builder(this);
				final String forwardOption = getResources().getString(R.string.forward_message);
				final String cancelOption = getResources().getString(R.string.cancel);
				dialogBuilder.setItems(new String[]{forwardOption, cancelOption},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {

								// which follows the array order given to setItems: 0 forwards, 1
								// dismisses.
								switch (which) {
									case 0:
										forwardPhoto();
										break;
									case 1:
										dialog.dismiss();
										break;
									default:
										break;
								}
							}
						});

				final AlertDialog dialog = dialogBuilder.create();

				// Window animation and gravity are set before show so the dialog appears at the
				// bottom with that animation style; requestWindowFeature must also come before
				// show.
				dialog.getWindow().getAttributes().windowAnimations = R.style.SlideUpDownAnimation;
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConnectionChanged(final boolean forceUpdate) {
		// Re-evaluates the title with the current connection state.
		this.updateTitle(application.isConnected(), this.getResources().getString(R.string.photo));
	}
}
