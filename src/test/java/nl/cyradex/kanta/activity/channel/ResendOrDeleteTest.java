/*
 * Checks what happens to messages written while the network is down. A peer opens a conversation,
 * the device network is taken down and two texts are typed; both show in the list, but the first
 * is stored as not received from the server. A long-press on a message row opens a dialog: item 1
 * deletes the message and item 0 resends it. After the first is deleted and the second resent, the
 * network comes back. The test waits until the second is stored as delivered, then reads the
 * peer's incoming messages until the resent text is among them.
 */
package nl.cyradex.kanta.activity.channel;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.model.Message;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J23: messages written while the network is down stay pending; one is deleted, the other resent once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class ResendOrDeleteTest {

    private AppHost host;
    private DeviceNetwork network;

    @After
    public void stop() throws IOException {
        // The network switch is closed before the server it was made for is stopped.
        network.close();
        host.server.stop();
    }

    @Test
    public void pendingMessageIsDeletedAndAnotherResent() throws Exception {
        host = new AppHost();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        network = new DeviceNetwork(host);
        host.startSignedUp();
        String channel = bo.openConversation(Conversations.myId());
        bo.sendText(channel, "Ben je online?");
        Conversations.openFromList(host, "Ben je online?");

        network.down();
        type("Eerste");
        type("Tweede");
        host.waitFor("both shown", () -> Conversations.messages(host).equals(Arrays.asList("Ben je online?", "Eerste", "Tweede")));
        assertFalse(stored(channel, "Eerste").isReceivedFromServer());

        // long-press: delete the first, resend the second
        Conversations.messageRow(host, 1).findViewById(R.id.text_message_container).performLongClick();
        // Item 1 of the latest dialog is the delete choice, as the wait for the row to disappear
        // shows.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        host.waitFor("the deleted message gone", () -> Conversations.messages(host).equals(Arrays.asList("Ben je online?", "Tweede")));
        // After the delete, "Tweede" has moved up to row 1, so the same row index now reaches the
        // second message.
        Conversations.messageRow(host, 1).findViewById(R.id.text_message_container).performLongClick();
        // Item 0 is the resend choice for the message that stayed pending.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);

        network.up();
        host.waitFor("the resent message delivered", () -> stored(channel, "Tweede").isReceivedFromServer());
        // the peer gets the resent message (the deleted one, still in the app's send queue, comes before it)
        List<String> arrived = new ArrayList<>();
        while (!arrived.contains("Tweede")) arrived.add(new String((byte[]) bo.nextFromOthers(null)[1], StandardCharsets.UTF_8));
    }

    /**
     * Puts the text in the input field and taps send, then idles so the click's work has run
     * before the caller checks the list.
     */
    private void type(String text) {
        ((TextView) host.activity.findViewById(R.id.add_message_textfield)).setText(text);
        host.activity.findViewById(R.id.send_message_button).performClick();
        host.idle();
    }

    /**
     * Returns the first message stored for the channel whose text equals the given one, or null
     * when there is none.
     */
    private static Message stored(String channel, String text) {
        for (Message message : MessageManager.getInstance().getMessages(UUID.fromString(channel)))
            if (text.equals(message.getTextMessage())) return message;
        return null;
    }
}
