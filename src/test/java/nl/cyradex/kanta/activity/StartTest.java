package nl.cyradex.kanta.activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.server.AppHost;

import static org.junit.Assert.assertTrue;

/** The start command (README): the launcher against the stand-in server; prints the first screen's texts and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void launcherShowsSignUpToANewUser() throws Exception {
        host = new AppHost();
        host.launch();
        host.follow();
        System.out.println("First screen: " + host.activity.getClass().getSimpleName() + " " + host.visibleTexts());
        System.out.println("Screenshot: " + host.screenshot(new File("target/start.png")));
        assertTrue(host.activity instanceof SignUpActivity);
    }
}
