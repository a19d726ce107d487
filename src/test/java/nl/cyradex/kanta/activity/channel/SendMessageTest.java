/*
 * Checks sending from the input field. A peer opens a conversation with a greeting. The test first
 * taps send with the input empty and checks that the list still holds only the greeting. Then it
 * types "Hallo Bo" and sends it, and checks four things: the list shows it, the input is cleared,
 * the peer receives it as text/plain in the same channel, and the stored copy is eventually marked
 * as received from the server.
 */
package nl.cyradex.kanta.activity.channel;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.model.Message;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J18: a typed message is sent, shown pending, delivered once the server echoes it, and reaches the peer; an empty one is not sent. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void typedMessageIsDeliveredToThePeerAndAnEmptyOneIsNotSent() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String channel = bo.openConversation(Conversations.myId());
        bo.sendText(channel, "Hoi An");
        Conversations.openFromList(host, "Hoi An");

        // Nothing has been typed yet, so this tap must leave the list at the greeting alone.
        host.activity.findViewById(R.id.send_message_button).performClick();
        host.idle();
        assertEquals(Arrays.asList("Hoi An"), Conversations.messages(host));

        ((TextView) host.activity.findViewById(R.id.add_message_textfield)).setText("Hallo Bo");
        host.activity.findViewById(R.id.send_message_button).performClick();
        host.waitFor("the message in the list", () -> Conversations.messages(host).equals(Arrays.asList("Hoi An", "Hallo Bo")));
        assertEquals("", ((TextView) host.activity.findViewById(R.id.add_message_textfield)).getText().toString());
        // The peer's next incoming message comes back as type, body bytes and channel id, in that
        // order, as the comparison below unpacks.
        Object[] received = bo.nextFromOthers(null);
        assertArrayEquals(new Object[]{"text/plain", "Hallo Bo", channel},
                new Object[]{received[0], new String((byte[]) received[1], StandardCharsets.UTF_8), received[2]});
        // Polls the messages stored for the channel: false while "Hallo Bo" is absent, otherwise
        // its delivered flag, so the wait ends only once the server has echoed it.
        host.waitFor("the delivered state", () -> {
            for (Message message : MessageManager.getInstance().getMessages(UUID.fromString(channel)))
                if ("Hallo Bo".equals(message.getTextMessage())) return message.isReceivedFromServer();
            return false;
        });
        // The empty tap earlier must not have left an empty row behind.
        assertFalse(Conversations.messages(host).contains(""));
    }
}
