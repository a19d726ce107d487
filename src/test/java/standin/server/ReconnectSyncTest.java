package standin.server;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;

import static org.junit.Assert.assertTrue;

/**
 * B2: leaving the app releases the connection (the service stops, the socket closes); coming back logs in again and
 * synchronizes: a conversation a peer started meanwhile shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectSyncTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void conversationStartedWhileAwayArrivesOnReconnect() throws Exception {
        host = new AppHost().startSignedUp();
        String an = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        RecyclerView list = host.activity.findViewById(R.id.channel_list);
        host.leave();

        // Bo starts a conversation with An and writes in it while An's app is away
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String channelId = bo.openConversation(an);
        bo.next("channelDescription");
        bo.sendText(channelId, "Hallo An");
        bo.next("newChannelMessage");

        host.comeBack();
        host.waitFor("the conversation", () -> list.getChildCount() > 0);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Bo Visser"));
    }
}
