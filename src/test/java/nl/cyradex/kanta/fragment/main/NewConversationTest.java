/*
 * Opens a one-to-one conversation from the new-conversation screen. A peer opens a conversation
 * with the user and is shown the code, so it appears as a contact. The test reaches the creation
 * screen through the same menu item the group test uses, then clicks the peer's row. It reads the
 * peer's messages until a new conversation description arrives, checks its two members, then
 * follows to the channel screen and checks the new channel's id.
 */
package nl.cyradex.kanta.fragment.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.activity.channel.CreateChannelActivity_;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the Conversations menu opens the new-conversation screen; picking a contact opens a new one-to-one conversation with them. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void pickingAContactOpensANewConversationWithThem() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("the connection", () -> KantaApplication.getInstance().isConnected());
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String boChannel = bo.openConversation(me);
        host.waitFor("Bo's conversation", () -> ((RecyclerView) host.activity.findViewById(R.id.channel_list)).getChildCount() == 1);
        host.showCodeTo(bo);

        shadowOf(host.activity).clickMenuItem(R.id.action_nieuwe_groep);
        host.follow();
        // Without the further group step, this menu item leaves the app on the new-conversation
        // screen.
        assertTrue(host.activity instanceof CreateChannelActivity_);
        host.waitFor("Bo's row", () -> row("Bo Visser") != null);
        row("Bo Visser").findViewById(R.id.listItemContainer).performClick();

        JsonNode channel;
        // Skips the peer's earlier conversation and any channel of another type.
        do channel = bo.next("channelDescription").get("body");
        while (channel.get("id").asText().equals(boChannel) || !channel.get("channelType").asText().equals("application/kanta+conversation"));
        List<String> members = new ArrayList<>();
        for (JsonNode member : channel.get("participants")) members.add(member.get("userId").asText());
        // Exactly two members are expected: the user and the picked peer.
        assertEquals(2, members.size());
        assertTrue(members.contains(me) && members.contains(bo.userId));
        host.waitFor("the conversation", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
        host.follow();
        assertTrue(host.activity instanceof ChannelActivity);
        // The channel screen must open the conversation just described, not the earlier one.
        assertEquals(UUID.fromString(channel.get("id").asText()), host.activity.getIntent().getSerializableExtra("intent.channel.id.key"));
    }

    private View row(String text) {
        RecyclerView list = (RecyclerView) host.activity.findViewById(R.id.contact_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.textsIn(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
