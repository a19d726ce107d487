package nl.cyradex.kanta.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import nl.cyradex.kanta.KantaMetaChannelProvider;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: change my profile photo from my profile (a file that is no image refused); a contact gets the new photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest {

    private AppHost host;

    @After
    public void stop() {
        if (host != null) host.server.stop();
    }

    @Test
    public void newPhotoReachesAContact() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("my meta channel", () -> new KantaMetaChannelProvider().getMetaChannel() != null);
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.openConversation(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString());
        // the app adds its new contact Bo to its meta channel, where its user info updates go
        assertNotNull(bo.next(m -> m.path("type").asText().equals("channelDescription")
                && m.path("body").path("channelType").asText().equals("application/kanta+meta")));

        host.tap("Over");
        host.tap("An Jansen");
        host.follow();
        host.activity.findViewById(R.id.edit_frame).performClick();
        host.idle();
        // a file that is no image, picked from the gallery, is refused with a bar
        host.activity.findViewById(R.id.gallery_text).performClick();
        File text = File.createTempFile("notities", ".txt");
        Files.write(text.toPath(), "geen afbeelding".getBytes());
        shadowOf(host.activity).receiveResult(shadowOf(host.activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        host.idle();
        assertTrue(host.visibleTexts().contains(host.activity.getString(R.string.image_file_only)));
        host.activity.findViewById(R.id.avatar_text).performClick();
        host.idle();

        JsonNode update = new ObjectMapper().readTree(bo.nextMessage("application/kanta+updateuserinfo"));
        byte[] photo = update.get("photo").binaryValue();
        assertTrue(photo.length > 0);
        // the server's echo of the update stores it here too
        host.waitFor("the photo saved", () -> Arrays.equals(photo, ParticipantManager.getInstance().getParticipantPhoto(
                ParticipantManager.getInstance().getCurrentUser().getParticipantId())));
    }
}
