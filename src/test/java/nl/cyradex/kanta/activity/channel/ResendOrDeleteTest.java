package nl.cyradex.kanta.activity.channel;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaConstants;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.model.Message;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J23: messages written while the network is down stay pending; one is deleted, the other resent once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class ResendOrDeleteTest {

    private AppHost host;
    private Network network;

    @After
    public void stop() throws IOException {
        network.close();
        host.server.stop();
    }

    @Test
    public void pendingMessageIsDeletedAndAnotherResent() throws Exception {
        host = new AppHost();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        // the app reaches the server through the device's network, which the test can take down
        network = new Network(Integer.parseInt(KantaConstants.API_BASE_URL.replaceAll(".*:", "")));
        KantaConstants.API_BASE_URL = "http://127.0.0.1:" + network.port();
        KantaConstants.LOGIN_URL = KantaConstants.API_BASE_URL + "/login";
        host.launch();
        host.follow();
        host.signUp("An", "Jansen");
        String channel = bo.startConversation(Conversations.myId());
        bo.sendText(channel, "Ben je online?");
        Conversations.openFromList(host, "Ben je online?");

        network.down();
        type("Eerste");
        type("Tweede");
        host.waitFor("both shown", () -> Conversations.messages(host).equals(Arrays.asList("Ben je online?", "Eerste", "Tweede")));
        assertFalse(stored(channel, "Eerste").isReceivedFromServer());

        // long-press: delete the first, resend the second
        Conversations.messageRow(host, 1).findViewById(R.id.text_message_container).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        host.waitFor("the deleted message gone", () -> Conversations.messages(host).equals(Arrays.asList("Ben je online?", "Tweede")));
        Conversations.messageRow(host, 1).findViewById(R.id.text_message_container).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);

        network.up();
        host.waitFor("the resent message delivered", () -> stored(channel, "Tweede").isReceivedFromServer());
        List<String> arrived = new ArrayList<>();
        while (!arrived.contains("Tweede")) arrived.add(new String((byte[]) bo.nextFromOthers()[1], StandardCharsets.UTF_8));
        System.out.println("J23 the peer got: " + arrived);
    }

    private void type(String text) {
        ((TextView) host.activity.findViewById(R.id.add_message_textfield)).setText(text);
        host.activity.findViewById(R.id.send_message_button).performClick();
        host.idle();
    }

    private static Message stored(String channel, String text) {
        for (Message message : MessageManager.getInstance().getMessages2(UUID.fromString(channel)))
            if (text.equals(message.getTextMessage())) return message;
        return null;
    }

    /** The device's network: a loopback relay to the server that can be taken down (open connections cut, new ones refused) and up. */
    private static final class Network implements Runnable {
        private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        private final int target;
        private final List<Socket> open = new ArrayList<>();
        private volatile boolean down;

        Network(int target) throws IOException {
            this.target = target;
            Thread thread = new Thread(this, "network");
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return listener.getLocalPort();
        }

        synchronized void down() throws IOException {
            down = true;
            for (Socket socket : open) socket.close();
            open.clear();
        }

        void up() {
            down = false;
        }

        void close() throws IOException {
            down();
            listener.close();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket app = listener.accept();
                    if (down) {
                        app.close();
                        continue;
                    }
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
                    synchronized (this) {
                        open.add(app);
                        open.add(server);
                    }
                    pipe(app.getInputStream(), server.getOutputStream());
                    pipe(server.getInputStream(), app.getOutputStream());
                }
            } catch (IOException closed) {
                // the listener is closed at the end of the test
            }
        }

        private static void pipe(InputStream in, OutputStream out) {
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException cut) {
                    // the network went down
                }
                try {
                    in.close();
                    out.close();
                } catch (IOException ignored) {
                    // already closed
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }
}
