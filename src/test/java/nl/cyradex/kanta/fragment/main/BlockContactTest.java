/*
 * Blocks a contact through the Contacts tab and checks the block message the server passes to that
 * contact. The peer opens a conversation so that it becomes a contact, and is then shown the
 * user's code. On the contacts page a long-press reveals the row's delete button, and a click on
 * it sends the block. The test then waits until the row leaves the list.
 */
package nl.cyradex.kanta.fragment.main;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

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

/** J10: a long-press on a contact and its delete button block the contact; the server tells the blocked user. */
@RunWith(RobolectricTestRunner.class)
public class BlockContactTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void blockedContactLeavesTheListAndTheServerTellsThem() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("the connection", () -> KantaApplication.getInstance().isConnected());
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.openConversation(me);
        host.waitFor("Bo's conversation", () -> ((RecyclerView) host.activity.findViewById(R.id.channel_list)).getChildCount() == 1);
        host.showCodeTo(bo);

        ((ViewPager) host.activity.findViewById(R.id.pager)).setCurrentItem(1);
        host.waitFor("Bo's row", () -> row("Bo Visser") != null);
        // The row is looked up again before each action, so that each action acts on the view
        // shown at that moment rather than one kept from before.
        row("Bo Visser").findViewById(R.id.listItemContainer).performLongClick();
        host.idle();
        row("Bo Visser").findViewById(R.id.deleteButton).performClick();

        // The block message the peer receives names the user as initiator and has blocked set to
        // true.
        JsonNode block = bo.next("blockParticipantMessageDescription").get("body");
        assertEquals(me, block.get("initiator").asText());
        assertTrue(block.get("blocked").asBoolean());
        host.waitFor("Bo to leave the list", () -> row("Bo Visser") == null);
    }

    /**
     * Searches only the child views currently laid out and returns the first whose texts contain
     * the given text. It returns null when none does, which the final wait uses to see that the
     * row has gone.
     */
    private View row(String text) {
        RecyclerView list = (RecyclerView) host.activity.findViewById(R.id.contact_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.textsIn(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
