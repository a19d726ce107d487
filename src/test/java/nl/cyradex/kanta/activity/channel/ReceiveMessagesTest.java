package nl.cyradex.kanta.activity.channel;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.MessageAdapter;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17: messages from others arrive in order, live, while the info screen covers the conversation, by sync after the network dropped and on return, with the subject, the unread header and the notices. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessagesTest {

    private AppHost host;
    private DeviceNetwork network;

    @After
    public void stop() throws IOException {
        network.close();
        host.server.stop();
    }

    @Test
    public void messagesOfAPeerArriveInOrderWithSubjectUnreadHeaderAndNotices() throws Exception {
        host = new AppHost();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        network = new DeviceNetwork(host);
        host.startSignedUp();
        String channel = bo.openConversation(Conversations.myId());
        bo.send(channel, "application/kanta+channelsubject", "Weekend".getBytes(StandardCharsets.UTF_8));
        bo.sendText(channel, "Hallo An");
        bo.sendText(channel, "Kom je zaterdag?");

        Conversations.openFromList(host, "Kom je zaterdag?");
        host.waitFor("the messages", () -> Conversations.messages(host).contains("Kom je zaterdag?"));
        assertTrue(host.visibleTexts().contains("Weekend"));
        assertEquals(Arrays.asList("Bo Visser heeft het onderwerp gewijzigd in \"Weekend\"", "Hallo An", "Kom je zaterdag?"), Conversations.messages(host));

        bo.sendText(channel, "Ben je er?");
        host.waitFor("a live message", () -> Conversations.messages(host).contains("Ben je er?"));

        // a message that comes while the info screen covers the conversation is there on return
        ChannelActivity conversation = (ChannelActivity) host.activity;
        host.activity.findViewById(R.id.action_bar).performClick();
        host.follow();
        bo.sendText(channel, "Nog even dit");
        host.waitFor("the message stored", () -> MessageManager.getInstance().getMessages(UUID.fromString(channel)).stream()
                .anyMatch(message -> "Nog even dit".equals(message.getTextMessage())));
        host.back(conversation);
        assertTrue(Conversations.messages(host).contains("Nog even dit"));

        // the network drops: what Bo writes meanwhile comes by the sync once the app has logged in again
        network.down();
        bo.sendText(channel, "Zie je dit later?");
        network.up();
        host.waitFor("the message by sync", () -> Conversations.messages(host).contains("Zie je dit later?"));

        // the user leaves the app and comes back by the launcher: what came meanwhile is under the unread header
        host.launch();
        host.follow();
        bo.sendText(channel, "Tot zaterdag");
        Conversations.openFromList(host, "Tot zaterdag");
        host.waitFor("the message written meanwhile", () -> Conversations.messages(host).contains("Tot zaterdag"));
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) host.activity.findViewById(R.id.messages_list)).getAdapter();
        assertEquals(1, adapter.getHeaderId(adapter.getItemCount() - 1));
        assertEquals(-1, adapter.getHeaderId(adapter.getItemCount() - 2));

        // notices: Bo adds Cas, then leaves; the input stays open, as Cas is still there
        ChatPeer cas = new ChatPeer("Cas", "Bakker");
        bo.add(channel, cas.userId, "Bo Visser heeft Cas Bakker aan de conversatie toegevoegd");
        host.waitFor("Cas in the conversation", () -> ChannelManager.getInstance().isParticipantInChannel(UUID.fromString(cas.userId), UUID.fromString(channel)));
        bo.leave(channel, "Bo Visser heeft de conversatie verlaten");
        host.waitFor("the notices", () -> Conversations.messages(host).contains("Bo Visser heeft de conversatie verlaten"));
        List<String> shown = Conversations.messages(host);
        assertEquals(Arrays.asList("Tot zaterdag", "Bo Visser heeft Cas Bakker aan de conversatie toegevoegd", "Bo Visser heeft de conversatie verlaten"),
                shown.subList(shown.size() - 3, shown.size()));
        assertTrue(host.activity.findViewById(R.id.add_message_textfield).isEnabled());
    }
}
