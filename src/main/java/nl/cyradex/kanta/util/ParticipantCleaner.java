/*
 * Removes local participant rows that no visible conversation references, inside one transaction
 * whose outcome is reported to ResetContactsHandler. cleanParticipants runs in the background and
 * gathers ids from channel memberships and from messages. It then deletes every participant
 * outside that set, except service and address-book entries and the current user. The inner
 * listener turns a commit into onResetSuccess and a rollback into onResetFailure.
 */
package nl.cyradex.kanta.util;

import com.crashlytics.android.Crashlytics;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteTransactionListener;

import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.manager.ParticipantManager;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.codehaus.plexus.util.StringUtils;

@EBean
public class ParticipantCleaner {
    /**
     * The database calls these hooks on the transaction's thread, so resetHandler receives them
     * off the UI thread.
     */
    private class TransactionListener implements SQLiteTransactionListener {
        @Override
        public void onBegin() {
            AppLogger.info("Begin transaction");
        }

        @Override
        public void onCommit() {
            resetHandler.onResetSuccess();
            AppLogger.info("Commited transaction");
        }

        @Override
        public void onRollback() {
            // Tags the crash report with the current user's participant id before recording the
            // rollback.
            Crashlytics.setUserIdentifier(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString());
            Crashlytics.log("Rolled back transaction for user");
            AppLogger.info("Rolled back transaction");
            resetHandler.onResetFailure();

        }
    }

    private static final String TAG = ParticipantCleaner.class.getCanonicalName();

	@Bean
	ResetContactsHandler resetHandler;
	
	@Pref
	KantaPreferencesHelper prefs;

    @Background
    public void cleanParticipants() {
        try {
            // Pauses for two seconds before opening the database; an interruption is logged and
            // the cleanup continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            AppLogger.errorWithException("Error sleeping", e);
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase(DatabaseHelper.getInstance().getPassword());
        db.beginTransactionWithListener(new TransactionListener());

        // A set merges ids found by both queries, so each id appears once in the delete.
        Set<UUID> allParticipantIds = new HashSet<UUID>();
        String participantsQuery = "SELECT DISTINCT participant_id FROM participantchannel WHERE channel_id IN (SELECT _id as channel_id FROM channel WHERE channel_type = 'CONVERSATION' AND isVisible = 1)";
        String messagesQuery = "SELECT DISTINCT participant_id FROM message WHERE channel_id IN (SELECT _id as channel_id FROM channel WHERE channel_type = 'CONVERSATION' AND isVisible = 1)";
        Cursor participantsCursor = db.rawQuery(participantsQuery, null);
        Cursor messageParticipantsCursor = db.rawQuery(messagesQuery, null);
        Set<UUID> participantCursorSet = readUuids(participantsCursor);
        Set<UUID> messagesCursorSet = readUuids(messageParticipantsCursor);
        allParticipantIds.addAll(participantCursorSet);
        allParticipantIds.addAll(messagesCursorSet);

        // The ids are joined into a quoted list: ids a and b give _id NOT IN ('a', 'b').
        db.rawExecSQL("DELETE FROM participant WHERE participantType NOT IN ('SERVICE', 'ADDRESSBOOK_PARTICIPANT') AND isCurrentUser = 0 AND _id NOT IN ('" + StringUtils.join(allParticipantIds.toArray(), "', '") + "')");
        // Marking success before endTransaction makes it commit and fire onCommit.
        db.setTransactionSuccessful();
        db.endTransaction();

        messageParticipantsCursor.close();
        participantsCursor.close();
    }

    private Set<UUID> readUuids(Cursor cursor) {
        Set<UUID> uuidList = new HashSet<UUID>();
        // Reads column 0 of every row and skips null ids; a malformed string makes UUID.fromString
        // throw.
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(0);
            if (uuid != null) {
                uuidList.add(UUID.fromString(uuid));
            }
        }
        return uuidList;
    }
}
