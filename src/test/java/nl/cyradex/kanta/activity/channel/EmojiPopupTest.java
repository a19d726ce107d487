package nl.cyradex.kanta.activity.channel;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import nl.cyradex.kanta.R;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the emoticon icon opens the emoji popup above the soft keyboard, and closes it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmojiPopupTest.SoftKeyboard.class)
public class EmojiPopupTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void emoticonIconTogglesTheEmojiPopup() throws Exception {
        SoftKeyboard.height = 0;
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.sendText(bo.openConversation(Conversations.myId()), "Hoi");
        Conversations.openFromList(host, "Hoi");

        host.activity.findViewById(R.id.emoticon_icon).performClick();
        host.idle();
        assertTrue(host.activity.findViewById(R.id.add_message_textfield).hasFocus());
        softKeyboardOpens();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());

        host.activity.findViewById(R.id.emoticon_icon).performClick();
        host.idle();
        assertFalse(popup.isShowing());
    }

    /** The device's part: the soft keyboard the app asked for takes the lower half of the window, and the window lays out again. */
    private void softKeyboardOpens() {
        View decor = host.activity.getWindow().getDecorView();
        SoftKeyboard.height = decor.getHeight() / 2;
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        host.idle();
    }

    /** The window's visible frame (read from the window's decor view) as the device reports it while its soft keyboard is open. */
    @Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
    public static class SoftKeyboard extends ShadowViewGroup {
        static int height;

        @Implementation
        @Override
        protected void getWindowVisibleDisplayFrame(Rect frame) {
            super.getWindowVisibleDisplayFrame(frame);
            frame.bottom -= height;
        }
    }
}
