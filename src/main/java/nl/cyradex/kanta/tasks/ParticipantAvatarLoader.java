package nl.cyradex.kanta.tasks;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;
import java.util.UUID;

import nl.cyradex.kanta.logging.DecodeException;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.view.listeners.ConversationViewHolder;

/**
 * Uses {@link ParticipantManager#getParticipantThumbnail(UUID)} to get a participant's thumbnail
 * and then places it into an ImageView
 */
public class ParticipantAvatarLoader extends AsyncTask<Map<Integer, Object>, Void, Bitmap> {

    /**
     * Use this key to key useful Participant data to the Map expected as input parameter.
     * Value must be of type {@link Participant}
     */
    public static final int KEY_PARTICIPANT = 0;
    /**
     * Use this key to key the view holder the avatar will be shown in to the Map expected as input parameter.
     * Value must be of type {@link ConversationViewHolder}
     */
    public static final int KEY_VIEW = 1;
    /**
     * Use this key to key a UUID to the Map expected as input parameter.
     * Value must be of type {@link UUID}
     */
    public static final int KEY_UUID = 2;

    private UUID targetId; // the keyed UUID of KEY_UUID
    private CircleImageView avatarView;
    private ConversationViewHolder view;
    private String logTag = "KANTA " + this.getClass().getSimpleName();

    /**
     * Loads an avatar bitmap from the participant's thumbnail, given a map with participant info
     * @param params the map containing the input for this task
     * @return the decoded bitmap, or null if there is none
     */
    @Override
    protected Bitmap doInBackground(Map<Integer, Object>[] params) {
        return loadAvatar(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showAvatar(bitmap);
    }

    /**
     * Runs on the background thread and reads only params[0]. KEY_VIEW must be present because its
     * view is dereferenced, while a missing participant just yields null.
     */
    protected Bitmap loadAvatar(Map<Integer, Object>[] params) {

        Bitmap bitmap;

        if (params[0].get(KEY_UUID) != null) {
            targetId = (UUID) params[0].get(KEY_UUID);
        }

        this.view = (ConversationViewHolder) params[0].get(KEY_VIEW);
        avatarView = view.getPortraitView();

        if (params[0].get(KEY_PARTICIPANT) != null) {
            Participant participant = (Participant) params[0].get(KEY_PARTICIPANT);

            // Refresh the participant before reading its thumbnail
            ParticipantManager.getInstance().refreshParticipant(participant);

            byte[] participantThumbnail = ParticipantManager.getInstance().getParticipantThumbnail(participant.getParticipantId());

            try {
                // A decode failure and an empty result both end in null, which leaves the current
                // avatar untouched.
                bitmap = BitmapUtil.decodeBitmapCached(participantThumbnail);

                if (bitmap != null) {
                    Log.i(logTag, "Cache hit!");
                    return bitmap;
                }
            } catch (DecodeException e) {
                return null;
            }
        } else {
            Log.e(logTag, "PARTICIPANT_INDEX null");
        }
        return null;
    }

    /**
     * Runs on the UI thread after loadAvatar, and does nothing for a null bitmap. Otherwise the
     * new avatar fades from transparent to opaque over 150 ms on the avatar container.
     */
    protected void showAvatar(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (bitmap != null && avatarView != null) {
            avatarView.setImageBitmap(bitmap);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view.getPortraitView(), View.ALPHA.getName(), 0.0f, 1.0f);
            fadeIn.setDuration(150);
            fadeIn.start();
        }
    }
}
