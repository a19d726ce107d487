package nl.cyradex.kanta.activity;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start command (README): the launcher against the stand-in server. Prints the first screen's texts and writes
 * target/start.png, then J1: a new user signs up (an empty name pair refused) and lands on the main screen
 * (target/main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void newUserSignsUpFromTheLauncherAndLandsOnTheMainScreen() throws Exception {
        host = new AppHost();
        host.launch();
        host.follow();
        show("First screen", "target/start.png");
        assertTrue(host.activity instanceof SignUpActivity);

        // an empty name pair is refused: no name stored, still on the first page
        host.activity.findViewById(R.id.button_signup_name_next).performClick();
        host.idle();
        assertNull(((SignUpActivity) host.activity).getFirstName());
        assertEquals(0, ((ViewPager) host.activity.findViewById(R.id.pager)).getCurrentItem());

        host.signUp("An", "Jansen");
        show("After sign-up", "target/main.png");
        // the title is the shown tab's
        host.waitFor("the connection", () -> KantaApplication.getInstance().isConnected());
        assertEquals(host.activity.getString(R.string.title_section1), ((TextView) host.activity.findViewById(R.id.action_bar_title)).getText().toString());

        Participant me = ParticipantManager.getInstance().getCurrentUser();
        assertEquals("An Jansen", me.getFirstName() + " " + me.getFamilyName());
        assertEquals("An Jansen", host.registeredName(me.getParticipantId().toString()));
        assertTrue(host.activity instanceof MainActivity_);
    }

    private void show(String what, String png) throws Exception {
        System.out.println(what + ": " + host.activity.getClass().getSimpleName() + " " + host.visibleTexts());
        System.out.println("Screenshot: " + host.screenshot(new File(png)));
    }
}
