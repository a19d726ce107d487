package nl.cyradex.kanta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CopyOnWriteArrayList;

import nl.cyradex.kanta.model.Participant;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;

/** L1's refusal, in a JVM of its own (the app keeps its one user in static singletons). */
@RunWith(RobolectricTestRunner.class)
public class MultiDeviceRefusedTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    /** The first device does not trust the secret: it answers connectDeviceFailed, and the second device hears who refused. */
    @Test
    public void secondDeviceIsRefusedWhenTheFirstDeclines() throws Exception {
        host = new AppHost();
        Participant an = MultiDeviceTest.firstDevice(host, new MultiDeviceTest.Registry());
        MultiDeviceTest.Registry registry = new MultiDeviceTest.Registry();
        MultiDeviceTest.secondDevice(an, "1234", registry, new CopyOnWriteArrayList<>());

        host.waitFor("the refusal", () -> !registry.heard.isEmpty());
        assertEquals(an.getInstallationId(), registry.heard.get(0));
    }
}
