/*
 * Toggles the mute switch on a group conversation's info screen with raw touch events. After each
 * change, both the switch and the channel's isSilent flag must follow the server's echo. The last
 * step taps twice before any echo, and the switch and the channel must both settle on muted.
 */
package nl.cyradex.kanta.activity.channel;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.view.MuteSwitch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J27: mute and unmute the conversation from its info screen; the switch follows the server's echo. */
@RunWith(RobolectricTestRunner.class)
public class MuteConversationTest {

    private GroupConversation conversation;

    @After
    public void stop() {
        if (conversation != null) conversation.host.server.stop();
    }

    @Test
    public void switchFollowsTheServersEcho() throws Exception {
        conversation = new GroupConversation("Overleg");
        conversation.openInfo();
        // The switch starts unchecked, so the first touch mutes and the second unmutes.
        MuteSwitch mute = conversation.host.activity.findViewById(R.id.silent_switch);
        assertFalse(mute.isChecked());

        touch(mute);
        conversation.host.waitFor("muted", mute::isChecked);
        assertTrue(ChannelManager.getInstance().getChannelById(conversation.channelId).isSilent());

        touch(mute);
        conversation.host.waitFor("unmuted", () -> !mute.isChecked());
        assertFalse(ChannelManager.getInstance().getChannelById(conversation.channelId).isSilent());

        // a second tap before the echo: the conversation ends up muted, as at the server
        touch(mute);
        touch(mute);
        conversation.host.waitFor("muted again", mute::isChecked);
        // The extra idle after the wait lets any later echo arrive, so a switch that flipped back
        // would fail the next assertion.
        conversation.host.idle();
        assertTrue(mute.isChecked());
        assertTrue(ChannelManager.getInstance().getChannelById(conversation.channelId).isSilent());
    }

    private static void touch(MuteSwitch view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is dispatched, with no ACTION_UP, so each assertion here
        // depends on MuteSwitch acting on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
