package nl.cyradex.kanta.activity.channel;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

import nl.cyradex.kanta.R;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J19: the emoticon icon opens the emoji popup above the soft keyboard, and closes it again. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPopupTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void emoticonIconTogglesTheEmojiPopup() throws Exception {
        host = Conversations.signedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.sendText(bo.startConversation(Conversations.myId()), "Hoi");
        Conversations.openFromList(host, "Hoi");

        host.activity.findViewById(R.id.emoticon_icon).performClick();
        host.idle();
        assertTrue(host.activity.findViewById(R.id.add_message_textfield).hasFocus());
        softKeyboardOpens();
        PopupWindow popup = ShadowApplication.getInstance().getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());

        host.activity.findViewById(R.id.emoticon_icon).performClick();
        host.idle();
        assertFalse(popup.isShowing());
    }

    /** The device's part: the soft keyboard the app asked for takes the lower part of the window, and the window lays out again. */
    private void softKeyboardOpens() throws Exception {
        View decor = host.activity.getWindow().getDecorView();
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        Field visibleInsets = info.getClass().getDeclaredField("mVisibleInsets");
        visibleInsets.setAccessible(true);
        ((Rect) visibleInsets.get(info)).bottom = decor.getHeight() / 2;
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        host.idle();
    }
}
