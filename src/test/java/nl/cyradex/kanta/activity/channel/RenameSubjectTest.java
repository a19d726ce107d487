package nl.cyradex.kanta.activity.channel;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.MessageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: rename the conversation from its info screen; the other member gets the subject, an empty one is refused; a subject the other member sets shows on the open screen. */
@RunWith(RobolectricTestRunner.class)
public class RenameSubjectTest {

    private GroupConversation conversation;

    @After
    public void stop() {
        if (conversation != null) conversation.host.server.stop();
    }

    @Test
    public void newSubjectReachesTheOtherMember() throws Exception {
        conversation = new GroupConversation("Overleg");
        conversation.openInfo();
        ChannelInfoActivity info = (ChannelInfoActivity) conversation.host.activity;
        EditText subject = info.findViewById(R.id.edit_text_onderwerp_title);
        assertEquals("Overleg", subject.getText().toString());

        // Bo renames it while the info screen is open
        conversation.bo.send(conversation.channelId.toString(), GroupConversation.SUBJECT, "Planning".getBytes(StandardCharsets.UTF_8));
        conversation.host.waitFor("Bo's subject", () -> subject.getText().toString().equals("Planning"));

        conversation.host.tap(subject);
        assertTrue(subject.isEnabled());
        subject.setText("");
        shadowOf(info).clickMenuItem(R.id.save);
        assertTrue(!subject.isEnabled());
        assertEquals("Planning", MessageManager.getInstance().getChannelSubject(conversation.channelId).getTextMessage());

        conversation.host.tap(subject);
        subject.setText("Dienst");
        shadowOf(info).clickMenuItem(R.id.save);
        assertEquals("Dienst", conversation.bo.nextMessage(GroupConversation.SUBJECT));
    }
}
