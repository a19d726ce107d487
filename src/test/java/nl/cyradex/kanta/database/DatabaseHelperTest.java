/*
 * Writes through DatabaseHelper's DAOs and ParticipantManager: a ParticipantKeys row, a
 * current-user Participant linked to it, and a UserBlock that is then set on the participant. It
 * then clears the participant DAO's object cache so that getCurrentUser reads back from the
 * database. The checks cover the sortable name, the key bytes seen through asTransientParticipant,
 * and the block's flag and date.
 */
package nl.cyradex.kanta.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantKeys;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.UserBlock;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** Stores the user as SignUpActivity does and a block as ConnectHandlerImpl does, then reads both back. */
    @Test
    public void storesParticipantWithKeysAndBlock() throws Exception {
        DatabaseHelper database = DatabaseHelper.getInstance();
        ParticipantKeys keys = new ParticipantKeys();
        keys.setId(UUID.randomUUID().toString());
        keys.setUserPrivateKey(new byte[]{1, 2});
        keys.setDeviceCertificate(new byte[]{3});
        // The keys row is written before the participant that refers to it.
        database.getParticipantKeysDao().createOrUpdate(keys);

        Participant participant = new Participant();
        participant.setParticipantId(UUID.randomUUID());
        participant.setFirstName("Ann");
        participant.setFamilyName("Berg");
        participant.setCurrentUser(true);
        participant.setCertificate(new byte[]{9});
        participant.setParticipantKeys(keys);
        participant.setParticipantType(ParticipantType.NORMAL);
        ParticipantManager.getInstance().createParticipant(participant);

        UserBlock block = new UserBlock();
        block.setIsBlocked(true);
        block.setParticipant(participant);
        block.setBlockDate(new Date(5000));
        // The block gets its own row first, and only then is it set on the participant and the
        // participant updated.
        database.getUserBlockDao().create(block);
        participant.setUserBlock(block);
        ParticipantManager.getInstance().updateParticipant(participant);

        // Without this, getCurrentUser could hand back the cached object built above and prove
        // nothing about what was stored.
        database.getParticipantDao().clearObjectCache();
        Participant stored = ParticipantManager.getInstance().getCurrentUser();
        assertEquals("Ann Berg", stored.getSortableName());
        TransientParticipantKeys storedKeys = stored.asTransientParticipant().getParticipantKeys();
        assertArrayEquals(new byte[]{1, 2}, storedKeys.getUserPrivateKey());
        assertArrayEquals(new byte[]{3}, storedKeys.getDeviceCertificate());
        // The user certificate comes from the participant's own certificate, {9}, not from the
        // keys row.
        assertArrayEquals(new byte[]{9}, storedKeys.getUserCertificate());
        // Reloads the block from its row before its flag and date are read.
        database.getUserBlockDao().refresh(stored.getUserBlock());
        assertTrue(stored.getUserBlock().isBlocked());
        // The date set as 5000 ms must come back with the same millisecond value.
        assertEquals(5000, stored.getUserBlock().getBlockDate().getTime());
    }
}
