/*
 * Keeps a single OkHttp WebSocket to the url followed by the subject id. It serializes outgoing
 * JsonMessages with Jackson and passes each incoming message to the MessageDispatcher together
 * with the user id and keys. Messages sent while there is no usable socket are queued and flushed
 * in onReset, which also marks the client logged in, fires the device listener and starts the
 * session. When the current socket closes or fails, disconnect clears it and schedules a repeating
 * reconnect, which onOpen cancels. Setting shouldClose through close(true) stops new sockets from
 * opening until loginWithUser clears it.
 */
package nl.cyradex.kanta.connection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.callback.Trigger;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.json.JsonMessage;
import nl.cyradex.kanta.util.AppLogger;

public class WebSocketClient extends WebSocketListener implements MessageListener {

    private static ObjectMapper mapper = new ObjectMapper();
    private static ObjectWriter writer = mapper.writer();
    private WebSocket socket;
    private KantaConnectKeys keys;
    /**
     * Set true by onReset and false by every disconnect.
     */
    private boolean loggedIn;
    private OkHttpClient httpClient;
    private UUID subjectId;
    /**
     * While true, connect and scheduleReconnect do nothing; loginWithUser resets it,
     * loginWithDevice does not.
     */
    private boolean shouldClose;
    private UUID userId;
    private Trigger listener;
    private TimerTask reconnectTask;
    /**
     * Set when the current socket closes or fails and cleared in onOpen; both isConnected and
     * onJsonMessage require it to be false.
     */
    private boolean disconnected;
    /**
     * Runs on a daemon thread, so a pending reconnect does not keep the JVM alive.
     */
    private Timer reconnectTimer;
    private KantaClientSettings connectionManager;
    private String url;
    private KantaClient session;
    /**
     * Holds messages stashed while disconnected, which are resent in arrival order.
     */
    private LinkedList<JsonMessage> pendingMessages;
    private final MessageDispatcher messageHandler;

    public WebSocketClient(KantaClientSettings connectionManager, String url, KantaClient session, MessageDispatcher messageHandler) {
        shouldClose = false;
        disconnected = false;
        reconnectTimer = new Timer(true);
        this.connectionManager = connectionManager;
        this.url = url;
        this.session = session;
        this.messageHandler = messageHandler;
        pendingMessages = new LinkedList<>();
    }

    /**
     * The userId stored here goes to the dispatcher with every incoming message; clearing
     * shouldClose lets a client closed for good connect again.
     */
    public void loginWithUser(UUID localId, UUID userId, KantaConnectKeys keys) {
        AppLogger.info("Logging in with userId: " + userId);
        subjectId = localId;
        this.userId = userId;
        this.keys = keys;
        shouldClose = false;
        connect();
    }

    /**
     * Leaves userId and shouldClose unchanged and keeps the listener whose onCancel runs on each
     * onReset.
     */
    public void loginWithDevice(UUID localId, KantaConnectKeys keys, Trigger listener) {
        AppLogger.info("Logging in with deviceId: " + localId);
        subjectId = localId;
        this.keys = keys;
        this.listener = listener;
        connect();
    }

    public synchronized void close(boolean doNotReconnect) {
        if (isConnected()) {
            // With true, any later reconnect attempt becomes a no-op; with false, a closing or
            // failure that OkHttp then reports for this socket passes onClosing's check, because
            // the field is already null, and schedules a reconnect.
            shouldClose = doNotReconnect;
            AppLogger.debug("Closing websocket, should " + (doNotReconnect ? "" : "not") + " close!");
            socket.close(1001, "disconnecting");
            socket = null;
        }
    }

    private void setSocket(WebSocket socket) {
        this.socket = socket;
    }

    // connect(), onClosing and onFailure hold the lock, so a failure that OkHttp reports before
    // newWebSocket has returned finds the socket stored and drops it.
    private synchronized void connect() {
        if (shouldClose) {
            AppLogger.debug("Websocket trying to connect, but shouldClose");
        } else if (socket == null) {
            AppLogger.debug("Opening new connection to websocket");
            // A fresh OkHttpClient is built for each attempt.
            httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(url + "/" + subjectId).build();
            // Stored at once, before onOpen, so any further connect call logs and returns while
            // this attempt is pending.
            socket = httpClient.newWebSocket(request, this);
        } else {
            AppLogger.debug("Websocket is already connected or connecting");
        }
    }

    public boolean isConnected() {
        // On the very first attempt this is already true while the handshake is still pending,
        // because disconnected starts out false.
        return !disconnected && socket != null;
    }

    private void scheduleReconnect() {
        // At most one reconnect task exists at a time; onOpen clears the field so that a later
        // drop can schedule a new one.
        if (reconnectTask == null && !shouldClose) {
            reconnectTask = new TimerTask() {
                @Override
                public void run() {
                    AppLogger.debug("Reconnecting to websocket");
                    connect();
                }
            };
            // The first attempt runs after 500 ms and then every 1000 ms. It stops only when the
            // onOpen override cancels the task and clears it. Runs while already connected, or while
            // an attempt is still opening (socket stays set from connect() until disconnect()), just
            // log and return, so one reconnect opens one socket and logs in once.
            reconnectTimer.scheduleAtFixedRate(reconnectTask, 500, 1000);
        }
    }

    @Override
    public boolean onJsonMessage(JsonMessage message) {
        // Reads the field once, so a concurrent disconnect that nulls it cannot strike between the
        // check and the send.
        WebSocket current = socket;
        if (!disconnected && current != null) {
            try {
                String json = writer.writeValueAsString(message);
                AppLogger.info("Kanta (userId: " + session.getCurrentParticipantId() + ") message sending, type: " + message.getType().getIdentifier());
                AppLogger.debug("Sending message (userId: " + session.getCurrentParticipantId() + ")" + json);
                current.send(json);
                return true;
            } catch (JsonProcessingException e) {
                // A message that fails to serialize is dropped, not stashed, and false is
                // returned.
                AppLogger.errorWithException("Could not serialize message", e);
            }
        } else {
            AppLogger.debug("Not connected yet, stashing message: " + message);
            pendingMessages.add(message);
        }
        return false;
    }

    @Override
    public void onReset() {
        // Marks the client logged in before flushing, so the stashed messages go out ahead of
        // whatever session.start sends next.
        loggedIn = true;
        flushPendingMessages();
        if (listener != null) listener.onCancel();
        session.start();
    }

    private void flushPendingMessages() {
        AppLogger.debug("Sending messages from queue. Queue size: " + pendingMessages.size());
        // The size is read first, so a message stashed again during the flush because the socket
        // dropped meanwhile waits for the next reset instead of looping forever.
        int count = pendingMessages.size();
        for (int i = 0; i < count; i++) {
            onJsonMessage(pendingMessages.removeFirst());
        }
    }

    public void dispatchEvent(ChannelListener channelListener) {
        messageHandler.addListener(channelListener);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            AppLogger.debug("Received message (userId: " + session.getCurrentParticipantId() + "): " + text);

            // Parse errors and messages without a type are logged and dropped, and nothing is
            // thrown back to OkHttp.
            JsonMessage message = mapper.readValue(text, JsonMessage.class);
            if (message.getType() == null) {
                AppLogger.error("Message with empty type received");
            } else {
                AppLogger.info("Kanta (userId: " + session.getCurrentParticipantId() + ") message received type: " + message.getType().getIdentifier());
                messageHandler.dispatch(message, userId, keys);
            }

        } catch (IOException e) {
            AppLogger.errorWithException("Could not parse message", e);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Adopts the socket that opened, clears disconnected and stops the repeating reconnect
        // task.
        setSocket(webSocket);
        AppLogger.info("Connected to websocket");
        disconnected = false;
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    @Override
    public synchronized void onClosing(WebSocket webSocket, int code, String reason) {
        AppLogger.info("Websocket closed");
        // A late event of an earlier socket leaves the attempt under way alone.
        if (socket != null && socket != webSocket) return;
        disconnected = true;
        disconnect();
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable e, Response response) {
        AppLogger.errorWithException("Error in websocket, reconnecting " + e.getMessage(), e);
        // Applies the same current-socket check as onClosing, so a stale failure does not tear
        // down a newer connection.
        if (socket != null && socket != webSocket) return;
        disconnected = true;
        disconnect();
    }

    /**
     * Resets loggedIn, closes and drops the socket (so the retry opens a new one), unpauses the
     * session, notifies the handler and schedules a retry. The retry does nothing if shouldClose is
     * set or a task is already pending.
     */
    private void disconnect() {
        loggedIn = false;
        if (socket != null) {
            socket.close(1001, "closing websocket");
            socket = null;
        }
        session.setPaused(false);
        connectionManager.getMessageHandler().onDisconnected();
        scheduleReconnect();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
