package nl.cyradex.kanta.activity;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: sign up from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void newUserSignsUpAndLandsOnTheMainScreen() throws Exception {
        host = new AppHost();
        host.launch();
        host.follow();

        // an empty name pair is refused: no name stored, still on the first page
        host.activity.findViewById(R.id.button_signup_name_next).performClick();
        host.idle();
        assertNull(((SignUpActivity) host.activity).getFirstName());
        assertEquals(0, ((ViewPager) host.activity.findViewById(R.id.pager)).getCurrentItem());

        host.signUp("An", "Jansen");

        Participant me = ParticipantManager.getInstance().getCurrentUser();
        assertEquals("An Jansen", me.getFirstName() + " " + me.getFamilyName());
        assertEquals("An Jansen", host.registeredName(me.getParticipantId().toString()));
        assertTrue(host.activity instanceof MainActivity_);
    }
}
