/*
 * Runs the multi-device join end to end against the server AppHost runs. firstDevice signs up the
 * app's user and logs in again with a Registry as connection handler. secondDevice builds a
 * separate KantaConnectService and asks to join with a secret, which the first device's Registry
 * accepts or refuses. The joining side's Registry hears the outcome, which the test checks for
 * An's id and key, the server's device mapping, and a later login as An.
 */
package nl.cyradex.kanta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import nl.cyradex.kanta.connect.ConnectHandler;
import nl.cyradex.kanta.connect.ConnectHandlerSingleton;
import nl.cyradex.kanta.connect.DeviceRegistry;
import nl.cyradex.kanta.connect.IncomingMessageHandler;
import nl.cyradex.kanta.connect.LoggingRunnableErrorHandler;
import nl.cyradex.kanta.connect.ParticipantProvider;
import nl.cyradex.kanta.connect.ParticipantProviderImpl;
import nl.cyradex.kanta.connect.ServiceHandlerImpl;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.model.multidevice.MultiDeviceContext;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import standin.server.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** L1: a second device joins the account of the app's user through KantaConnectService's multi-device calls. */
@RunWith(RobolectricTestRunner.class)
public class MultiDeviceTest {

    /**
     * The only secret Registry.isDeviceRegistered accepts; MultiDeviceRefusedTest passes 1234 to
     * get a refusal.
     */
    static final String SECRET = "4711";
    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    /** The host's side of the flow: which connect secret it trusts, and what it hears back. */
    static class Registry implements DeviceRegistry {
        /**
         * Written from connection callbacks and polled by waitFor on the test thread, hence a list
         * that tolerates concurrent reads and writes. It mixes contexts and device ids, so readers
         * cast by position.
         */
        final List<Object> heard = new CopyOnWriteArrayList<>();

        @Override
        public void updateDeviceContext(MultiDeviceContext context) {
            heard.add(context);
        }

        @Override
        public boolean isDeviceRegistered(String secret) {
            return SECRET.equals(secret);
        }

        @Override
        public void removeDevice(UUID device) {
            heard.add(device);
        }
    }

    /** A connect handler for a device with no screens: it notes what it is told. */
    static ConnectHandler noting(List<String> calls) {
        // Every call is recorded by name and answered with null, which suits only methods
        // returning void or an object. A method with a primitive return type would make the proxy
        // throw NullPointerException.
        return (ConnectHandler) Proxy.newProxyInstance(ConnectHandler.class.getClassLoader(), new Class<?>[]{ConnectHandler.class},
                (proxy, method, args) -> { calls.add(method.getName()); return null; });
    }

    /** The app's user, signed up from the launcher, logged in again with the app's handlers and a device registry. */
    static Participant firstDevice(AppHost host, Registry registry) throws Exception {
        host.launch();
        host.follow();
        AtomicInteger logins = new AtomicInteger();
        // Registered before signUp so the first login's broadcast is counted. Each
        // AUTHENTICATEDMESSAGE broadcast adds one, which is how the two logins below are told
        // apart.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logins.incrementAndGet();
            }
        }, new IntentFilter(MessageType.AUTHENTICATEDMESSAGE.toString()));
        host.signUp("An", "Jansen");
        host.waitFor("the app's login", () -> logins.get() == 1);
        KantaClientSettings settings = new KantaClientSettings();
        settings.setParticipantRepository(new ParticipantProviderImpl());
        settings.setChannelHandler(new IncomingMessageHandler());
        settings.setMessageHandler(ConnectHandlerSingleton.getInstance(host.app));
        settings.setNotificationHandler(new ServiceHandlerImpl());
        settings.setMetaChannelHandler(new KantaMetaChannelProvider());
        settings.setConnectionHandler(registry);
        // A second login replaces the signup login's settings with the app's handlers plus the
        // Registry, which the first device needs to answer join requests.
        ConnectServiceProvider.getConnectService().login(settings);
        host.waitFor("the first device's login with the registry", () -> logins.get() == 2);
        return ParticipantManager.getInstance().getCurrentUser();
    }

    /** The second device: its own KantaConnectService, its own keys, asking the first device with the given secret. */
    static KantaConnectService secondDevice(Participant an, String secret, Registry registry, List<String> calls) throws Exception {
        // A separate service instance, not the one ConnectServiceProvider gives the app, so both
        // devices keep their own session and keys in one JVM.
        KantaConnectService service = Robolectric.buildService(KantaConnectService.class).create().get();
        KantaConfig config = new KantaConfig();
        config.setEndpointUrl(KantaConstants.API_BASE_URL);
        config.setTokenUrl(KantaConstants.LOGIN_URL);
        config.setKeyStore(new LoggingRunnableErrorHandler());
        service.initConnection(config);
        KantaClientSettings settings = new KantaClientSettings();
        settings.setConnectionHandler(registry);
        settings.setMessageHandler(noting(calls));
        // Addresses the first device by An's installation id; the secret travels with the request
        // to the first device's Registry.
        service.connect(an.getInstallationId(), secret, new KantaConnectKeys(new CryptoHelper("SC"), service.getKeys()), settings);
        return service;
    }

    @Test
    public void secondDeviceReceivesTheUserKeyIsLinkedAndLogsIn() throws Exception {
        host = new AppHost();
        Participant an = firstDevice(host, new Registry());
        Registry registry = new Registry();
        List<String> calls = new CopyOnWriteArrayList<>();
        KantaConnectService second = secondDevice(an, SECRET, registry, calls);

        // The first entry is the outcome: a MultiDeviceContext on success, the refusing
        // installation id on refusal.
        host.waitFor("the server's ack", () -> !registry.heard.isEmpty());
        MultiDeviceContext linked = (MultiDeviceContext) registry.heard.get(0);
        TransientParticipant user = linked.getUser();
        assertEquals(an.getParticipantId(), user.getParticipantId());
        // Byte equality shows An's own private key was handed over, not a newly made one.
        assertArrayEquals(an.getParticipantKeys().asTransientParticipantKeys().getUserPrivateKey(), user.getParticipantKeys().getUserPrivateKey());
        assertEquals(an.getParticipantId().toString(), host.server.userOfDevice(linked.getInstallationId().toString()));

        // The device session first logs in on its own. Clearing calls afterwards makes the next
        // wait need a second, separate onAuthenticated.
        host.waitFor("the device session's own login", () -> calls.contains("onAuthenticated"));
        calls.clear();
        KantaClientSettings asUser = new KantaClientSettings();
        // Returns the received user as own participant, so the login below is made as An.
        asUser.setParticipantRepository(new ParticipantProvider() {
            public TransientParticipant getOwnParticipant() { return user; }
            public TransientParticipant getParticipant(UUID id) { return null; }
            public void saveParticipant(TransientParticipant participant) { }
        });
        asUser.setMessageHandler(noting(calls));
        second.login(asUser);
        host.waitFor("the second device's login as An", () -> calls.contains("onAuthenticated"));
    }
}
