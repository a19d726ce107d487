package nl.cyradex.kanta.activity.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import nl.cyradex.kanta.R;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: a photo picked from the gallery or taken with the camera is evaluated, used and reaches the peer as a photo; a non-image file is refused with a bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPhotoTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void galleryAndCameraPhotosReachThePeerAndANonImageIsRefused() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String channel = bo.openConversation(Conversations.myId());
        bo.sendText(channel, "Stuur eens een foto");
        Conversations.openFromList(host, "Stuur eens een foto");

        File text = File.createTempFile("notities", ".txt");
        Files.write(text.toPath(), "geen afbeelding".getBytes());
        pickFromGallery(Uri.fromFile(text));
        assertTrue(host.visibleTexts().contains(host.activity.getString(R.string.image_file_only)));

        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File photo = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFromGallery(Uri.fromFile(photo));
        host.activity.findViewById(R.id.use_image_button).performClick();
        host.idle();

        assertEquals(Color.RED, middleOf(bo.nextFromOthers(null)));

        // from the camera: the photo button, the camera, the shutter, then use the photo
        host.activity.findViewById(R.id.send_photo_button).performClick();
        host.idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        host.idle();
        host.activity.findViewById(R.id.take_picture_icon).performClick();
        host.idle();
        host.activity.findViewById(R.id.use_image_button).performClick();
        host.idle();
        assertEquals(Color.BLUE, middleOf(bo.nextFromOthers(null)));
    }

    /** The colour in the middle of a photo that arrived, as red, green or blue. */
    private static int middleOf(Object[] received) {
        assertEquals("image/jpg", received[0]);
        Bitmap arrived = BitmapFactory.decodeByteArray((byte[]) received[1], 0, ((byte[]) received[1]).length);
        int middle = arrived.getPixel(arrived.getWidth() / 2, arrived.getHeight() / 2);
        return Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60 ? Color.RED
                : Color.blue(middle) > 200 && Color.red(middle) < 60 && Color.green(middle) < 60 ? Color.BLUE : middle;
    }

    /** The user taps the photo button and chooses the gallery; the device's picker hands back the file. */
    private void pickFromGallery(Uri picked) {
        host.activity.findViewById(R.id.send_photo_button).performClick();
        host.idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        host.idle();
        Intent picker = shadowOf(host.activity).getNextStartedActivity();
        shadowOf(host.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        host.idle();
    }
}
