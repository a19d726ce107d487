/*
 * Gives MetaChannelProvider callers the current user's meta channel, looking the user up through
 * the ParticipantManager singleton on each call. Both public methods first call hasMetaChannel, so
 * when there is no current user or meta channel they return null or false instead of failing.
 */
package nl.cyradex.kanta;

import android.util.Log;

import java.util.UUID;

import nl.cyradex.kanta.connect.MetaChannelProvider;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;

public class KantaMetaChannelProvider implements MetaChannelProvider {

    private static final String TAG = KantaMetaChannelProvider.class.getCanonicalName();

    @Override
    public TransientChannel getMetaChannel() {
        if (!hasMetaChannel()) {
            return null;
        }
        return ParticipantManager.getInstance().getCurrentUser().getMetaChannel().asTransientChannel();
    }

    @Override
    public boolean hasChannel(UUID uuid) {
        if (!hasMetaChannel()) {
            return false;
        }
        return ParticipantManager.getInstance().getCurrentUser().getMetaChannel().doesUserExistInChannel(uuid);
    }

    /**
     * Logs at debug level and returns false when either the current user or its meta channel is
     * null.
     */
    private boolean hasMetaChannel() {
        Participant participant = ParticipantManager.getInstance().getCurrentUser();
        if (participant == null || participant.getMetaChannel() == null) {
            Log.d(TAG, "No currentUser or metaChannel available");
            return false;
        }

        return true;
    }
}
