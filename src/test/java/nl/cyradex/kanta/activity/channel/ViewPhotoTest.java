/*
 * Covers viewing and forwarding a received photo. A peer opens two conversations: one with the
 * subject "Werk", and another with a 64 by 48 blue JPEG followed by a text. The test opens the
 * second conversation and taps the photo to reach PhotoViewerActivity, where it checks the
 * bitmap's width. From the info menu, dialog item 0 leads to ForwardMessageToChannelsActivity,
 * where "Werk" is picked and saved. The peer must then receive an image/jpg in the Werk channel
 * that decodes to height 48.
 */
package nl.cyradex.kanta.activity.channel;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.photo.PhotoViewerActivity;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: a received photo opens full-screen, and is forwarded from there to another conversation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPhotoTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void receivedPhotoOpensFullScreenAndIsForwarded() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String work = bo.openConversation(Conversations.myId());
        bo.send(work, "application/kanta+channelsubject", "Werk".getBytes(StandardCharsets.UTF_8));
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String holiday = bo.openConversation(Conversations.myId());
        bo.send(holiday, "image/jpg", jpeg.toByteArray());
        bo.sendText(holiday, "Kijk");
        // The subject "Werk" in the list shows that the first conversation has arrived; the text
        // "Kijk" then picks out the second one.
        host.waitFor("both conversations", () -> host.visibleTexts().contains("Werk"));
        Conversations.openFromList(host, "Kijk");
        host.waitFor("the photo and the text", () -> Conversations.messages(host).contains("Kijk"));

        // The photo was sent before "Kijk", so it is row 0.
        Conversations.messageRow(host, 0).findViewById(R.id.photoMessageImageView).performClick();
        host.follow();
        assertTrue(host.activity instanceof PhotoViewerActivity);
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.activity.findViewById(R.id.full_image_view)).getDrawable()).getBitmap();
        // A width of 64 matches the bitmap that was sent.
        assertEquals(64, shown.getWidth());

        shadowOf(host.activity).clickMenuItem(R.id.action_info);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        host.follow();
        assertTrue(host.activity instanceof ForwardMessageToChannelsActivity);
        Conversations.row(host, "Werk").findViewById(R.id.listItemContainer).performClick();
        shadowOf(host.activity).clickMenuItem(R.id.action_save);
        host.follow();

        Object[] received = bo.nextFromOthers(null);
        assertEquals("image/jpg", received[0]);
        // Index 2 is the channel id, which must be the Werk conversation, not the one the photo
        // came from.
        assertEquals(work, received[2]);
        // The forwarded bytes must still decode as an image with the original height of 48.
        assertEquals(48, BitmapFactory.decodeByteArray((byte[]) received[1], 0, ((byte[]) received[1]).length).getHeight());
    }
}
