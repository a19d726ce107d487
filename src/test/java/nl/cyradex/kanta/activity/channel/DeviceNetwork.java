package nl.cyradex.kanta.activity.channel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.KantaConstants;
import standin.server.AppHost;

/** The device's network: a loopback relay to the server that can be taken down (open connections cut, new ones refused) and up. */
final class DeviceNetwork implements Runnable {
    private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final int target;
    private final List<Socket> open = new ArrayList<>();
    private volatile boolean down;

    /** Starts the relay and points the app's server addresses at it (before the app connects). */
    DeviceNetwork(AppHost host) throws IOException {
        target = host.server.getListeningPort();
        KantaConstants.API_BASE_URL = "http://127.0.0.1:" + listener.getLocalPort();
        KantaConstants.LOGIN_URL = KantaConstants.API_BASE_URL + "/login";
        Thread thread = new Thread(this, "network");
        thread.setDaemon(true);
        thread.start();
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
