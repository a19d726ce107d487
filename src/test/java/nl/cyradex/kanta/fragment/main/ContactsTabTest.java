/*
 * Checks the Contacts tab with two peers, one of whom blocks the user. Both peers open
 * conversations and are shown the code, so they become contacts, and then one of them blocks the
 * user. On the contacts page the blocker's row must show the block overlay and the other row must
 * not. The sticky header decoration must give each position its first letter. Clicking a row must
 * open the profile screen for that participant.
 */
package nl.cyradex.kanta.fragment.main;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J7: the Contacts tab lists contacts under sticky first-letter headers, marks one who blocked the user, and opens a contact's profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void contactsShowHeadersAndBlockOverlayAndOpenAProfile() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("the connection", () -> KantaApplication.getInstance().isConnected());
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.openConversation(me);
        ChatPeer cy = new ChatPeer("Cy", "de Wit");
        cy.openConversation(me);
        host.waitFor("both conversations", () -> ((RecyclerView) host.activity.findViewById(R.id.channel_list)).getChildCount() == 2);
        host.showCodeTo(bo, cy);
        // The block comes after the peer is a contact, so the list must change an existing row to
        // show the overlay.
        cy.block(me);

        ((ViewPager) host.activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The overlay may appear after the row does, so both are polled together.
        host.waitFor("Cy marked as blocking", () -> row("Cy de Wit") != null
                && row("Cy de Wit").findViewById(R.id.user_block_overlay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row("Bo Visser").findViewById(R.id.user_block_overlay).getVisibility());
        // The first item decoration is taken to be the sticky header decoration.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list().getItemDecorationAt(0);
        // With the rows in order, Bo at position 0 and Cy at position 1, their headers read B and
        // C.
        assertEquals("[B]", AppHost.textsIn(headers.getHeaderView(list(), 0)).toString());
        assertEquals("[C]", AppHost.textsIn(headers.getHeaderView(list(), 1)).toString());

        row("Bo Visser").findViewById(R.id.listItemContainer).performClick();
        host.follow();
        assertTrue(host.activity instanceof ProfileActivity);
        // The profile's intent carries a serialized Participant whose id equals the peer's user
        // id.
        assertEquals(bo.userId, ((Participant) host.activity.getIntent().getSerializableExtra(ProfileActivity.PARTICIPANT_KEY)).getParticipantId().toString());
    }

    private RecyclerView list() {
        return (RecyclerView) host.activity.findViewById(R.id.contact_list);
    }

    private View row(String text) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (AppHost.textsIn(list().getChildAt(i)).contains(text)) return list().getChildAt(i);
        }
        return null;
    }
}
