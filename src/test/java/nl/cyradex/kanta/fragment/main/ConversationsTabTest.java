/*
 * Checks the order of the Conversations tab and its unread counts as peers send messages. Each
 * wait reads every row's shown texts through rows(). The newest last message must come first, and
 * each row must show its unread count. A new message must move its conversation back to the top. A
 * tap on the top row must open the channel screen with that channel's id.
 */
package nl.cyradex.kanta.fragment.main;

import android.support.v7.widget.RecyclerView;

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
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J2: the Conversations tab lists the conversations others open, newest last message first, with unread counts; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTabTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void conversationsAreSortedByLastMessageWithUnreadCountsAndOpen() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("the connection", () -> KantaApplication.getInstance().isConnected());
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();

        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String boChannel = bo.openConversation(me);
        bo.sendText(boChannel, "Hoi An");
        bo.sendText(boChannel, "Ben je er?");
        // Waiting for the second message's text makes sure both messages have arrived before the
        // counts are compared.
        host.waitFor("Bo's conversation", () -> rows().size() == 1 && rows().get(0).contains("Ben je er?"));
        ChatPeer cy = new ChatPeer("Cy", "de Wit");
        cy.sendText(cy.openConversation(me), "Goedemorgen");
        // Cy's message is newer, so its row becomes row 0.
        host.waitFor("Cy's conversation", () -> rows().size() == 2 && rows().get(0).contains("Goedemorgen"));

        // A shown text "1" on Cy's row and "2" on Bo's row are the unread counts, one and two
        // messages.
        assertTrue(rows().get(0).toString(), rows().get(0).contains("Cy") && rows().get(0).contains("1"));
        assertTrue(rows().get(1).toString(), rows().get(1).contains("Bo") && rows().get(1).contains("2"));

        bo.sendText(boChannel, "Nog iets");
        // A third message from Bo puts Bo's row back at index 0, now with count 3.
        host.waitFor("Bo's conversation back on top", () -> rows().get(0).contains("Nog iets") && rows().get(0).contains("3"));

        list().getChildAt(0).findViewById(R.id.listItemContainer).performClick();
        host.follow();
        assertTrue(host.activity instanceof ChannelActivity);
        // The channel screen gets the channel id as a UUID extra under this key.
        assertEquals(UUID.fromString(boChannel), host.activity.getIntent().getSerializableExtra("intent.channel.id.key"));
    }

    private RecyclerView list() {
        return (RecyclerView) host.activity.findViewById(R.id.channel_list);
    }

    /** The shown texts of each row, top to bottom. */
    private List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        // Only the rows currently laid out are read, top to bottom.
        for (int i = 0; i < list().getChildCount(); i++) rows.add(AppHost.textsIn(list().getChildAt(i)));
        return rows;
    }
}
