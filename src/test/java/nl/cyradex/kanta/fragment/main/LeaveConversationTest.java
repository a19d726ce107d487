/*
 * Leaves conversations from the Conversations tab, first online and then offline. With two
 * conversations listed, deleting the lower one sends a leave message that the peer receives, and
 * the row disappears. The test then stops the server and waits for the disconnect. Deleting the
 * remaining row must show the no-connection alert and keep the row in the list.
 */
package nl.cyradex.kanta.fragment.main;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4: a long-press on a conversation row and its delete button leave the conversation; offline a red bar refuses it. */
@RunWith(RobolectricTestRunner.class)
public class LeaveConversationTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void conversationIsLeftFromTheListAndRefusedOffline() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("the connection", () -> KantaApplication.getInstance().isConnected());
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.sendText(bo.openConversation(me), "Hoi An");
        ChatPeer cy = new ChatPeer("Cy", "de Wit");
        cy.sendText(cy.openConversation(me), "Goedemorgen");
        // Cy's message came later, so Bo's conversation is the row at index 1.
        host.waitFor("both conversations", () -> list().getChildCount() == 2 && AppHost.textsIn(list().getChildAt(1)).contains("Hoi An"));

        deleteRow(1);
        // The leave message the peer receives names the user as its initiator.
        assertEquals(me, bo.next("leaveChannelDescription").get("body").get("initiator").asText());
        host.waitFor("Bo's conversation to leave the list", () -> list().getChildCount() == 1);

        // Stopping the host's server is how the test takes the app offline.
        host.server.stop();
        host.waitFor("the connection to drop", () -> !KantaApplication.getInstance().isConnected());
        deleteRow(0);
        assertTrue(host.visibleTexts().contains(host.activity.getString(R.string.alert_no_connection)));
        // The refused row is still there, so nothing was removed locally.
        assertTrue(AppHost.textsIn(list().getChildAt(0)).contains("Goedemorgen"));
    }

    private RecyclerView list() {
        return (RecyclerView) host.activity.findViewById(R.id.channel_list);
    }

    /** Long-press on the row, then its delete button, as the user does. */
    private void deleteRow(int position) {
        list().getChildAt(position).findViewById(R.id.listItemContainer).performLongClick();
        host.idle();
        // The row is fetched again after the long-press, so that the click reaches the delete
        // button of the view shown at that moment.
        list().getChildAt(position).findViewById(R.id.deleteButton).performClick();
        host.idle();
    }
}
