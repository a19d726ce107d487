/*
 * Application object that owns the lifetime of the background connection service and keeps
 * connection state in static flags. Screens call acquireConnection and releaseConnection, a
 * reference count that starts the service on first use and stops it when the count returns to
 * zero. Binding hands the service its config, and when a user exists it also hands over handlers
 * and logs in. Local broadcasts drive the state: the authenticated message sets connected and
 * sends a one-time subscription update, and the socket-closed broadcast clears both flags.
 * onConnected marks setup as done, resets sync state and runs the tasks queued through
 * runWhenConnected.
 */
package nl.cyradex.kanta;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.security.Security;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

import nl.cyradex.kanta.activity.KantaServiceConnection;
import nl.cyradex.kanta.callback.Finishable;
import nl.cyradex.kanta.connect.ActivityLifecycleHandler;
import nl.cyradex.kanta.connect.ConnectHandler;
import nl.cyradex.kanta.connect.ConnectHandlerImpl;
import nl.cyradex.kanta.connect.IncomingMessageHandler;
import nl.cyradex.kanta.connect.LoggingRunnableErrorHandler;
import nl.cyradex.kanta.connect.ParticipantProviderImpl;
import nl.cyradex.kanta.connect.ServiceHandlerImpl;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.PinLockManager;
import nl.cyradex.kanta.manager.SynchronizationManager;
import nl.cyradex.kanta.services.callbacks.IdentifiedCallback;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.GcmRegistrar;
import nl.cyradex.kanta.util.KantaPreferencesHelper;
import nl.cyradex.kanta.util.MetaChannelManager;
import nl.cyradex.kanta.util.ParticipantCleaner;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.spongycastle.jce.provider.BouncyCastleProvider;

@EApplication
public class KantaApplication extends MultiDexApplication {
    /**
     * Set true by onConnected once post-connect setup has run, and runWhenConnected uses it to
     * choose between running a task now and queueing it. It is cleared by the socket-closed
     * broadcast and by startConnectService.
     */
    private static boolean connecting = false;
    public static final String SOCKET_CLOSED_ACTION = "socket.closed.broadcast.key";
    public static KantaServiceConnection connectServiceConnection;
    /**
     * Number of acquireConnection calls not yet matched by releaseConnection; the service is meant
     * to run while it is above zero.
     */
    private final AtomicInteger refCount = new AtomicInteger();
    private String logTag;
    /**
     * Keeps the service from being started or stopped twice; set in startConnectService and
     * cleared in stopConnectService.
     */
    private boolean serviceStarted = false;
    /**
     * Set by the authenticated broadcast, and cleared on socket close or when the service is
     * stopped.
     */
    private static boolean connected;

    private static KantaApplication instance;

    public static KantaApplication getInstance() {
        return instance;
    }

    public static interface ConnectionListener {
        public void onConnectionChanged(boolean connected);
    }

    /**
     * Called from the receivers on the main thread, where LocalBroadcastManager delivers, with
     * true after authentication and false after the socket closes.
     */
    public static ArrayList<ConnectionListener> connectionListeners = new ArrayList<>();
    /**
     * Tasks queued by runWhenConnected while setup has not run; onConnected runs them in insertion
     * order.
     */
    private static ArrayList<Finishable> pendingTasks = new ArrayList<>();
    /**
     * Consumed by releaseConnection: when the service stops with this set, the last session time
     * is updated and the flag is reset.
     */
    private static boolean keepAlive = false;

    @Bean(ConnectHandlerImpl.class)
    ConnectHandler kantaBean;
    @Bean
    ParticipantCleaner contextBean;
    @Bean
    MetaChannelManager sessionManager;

    @Pref
    KantaPreferencesHelper preferences;

    public KantaApplication() {
        this.logTag = "KANTA " + getClass().getSimpleName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KantaApplication.instance = this;
        // Set before any ORMLite logging happens, so that ORMLite reads it and logs at INFO and
        // above.
        System.setProperty("com.j256.ormlite.logger.level", "INFO");
        Fabric.with(this, new Crashlytics());

        Log.i(logTag, "REST_BASE: " + KantaConstants.API_BASE_URL + " WS_BASE: " + KantaConstants.LOGIN_URL);

        // load the encrypted database
        if (System.getProperty("roboelectic.test") == null) {
            // SQLCipher's native libraries must be loaded before any encrypted database is opened;
            // this is skipped when the roboelectic.test property is set.
            SQLiteDatabase.loadLibs(this);
        }

        net.danlew.android.joda.JodaTimeAndroid.init(this);
        com.vanniktech.emoji.EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());

        registerLifecycleCallbacks();
        // Position 1 puts the SpongyCastle provider first, so JCA lookups that name no provider
        // prefer it.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);

        // Listen for successful authentication on the websocket
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Set connected to true
                KantaApplication.connected = true;
                // connected was set just above, so this sends the subscription update straight
                // away.
                subscribeToAuthentication();
                for (ConnectionListener listener : connectionListeners) {
                    listener.onConnectionChanged(true);
                }
            }
        }, new IntentFilter(MessageType.AUTHENTICATEDMESSAGE.toString()));


        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Set connected to false
                KantaApplication.connected = false;
                // Clearing connecting makes runWhenConnected queue tasks again until the next
                // onConnected.
                KantaApplication.connecting = false;
                for (ConnectionListener listener : connectionListeners) {
                    listener.onConnectionChanged(false);
                }
            }
        }, new IntentFilter(SOCKET_CLOSED_ACTION));

        BitmapUtil.loadDefaultAvatar(getResources());
    }

    private void subscribeToAuthentication() {
        // When not connected, the else branch registers a receiver that sends the update on the
        // next authenticated broadcast.
        if (isConnected()) {
            sendInitialSubscriptionUpdate();
        } else {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    sendInitialSubscriptionUpdate();
                }
            };
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter(MessageType.AUTHENTICATEDMESSAGE.toString()));
        }
    }

    private void sendInitialSubscriptionUpdate() {
        Log.d(logTag, "Checking subscriptionUpdate");
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppConstants.PREFS_NAME, 0);
        // The flag is written only from the callback below, so a send that gets no response is
        // tried again on the next authentication.
        if (!prefs.getBoolean("kanta.did.send.initial.subscription.update", false)) {
            Log.d(logTag, "No initial SubscriptionUpdate send, send one now");
            UUID subscriptionUpdateId = MessageManager.getInstance().sendServiceSubscription();
            // A null id means nothing was sent, so no flag is stored and the next authentication
            // tries again.
            if (subscriptionUpdateId != null) {
                MessageManager.getInstance().addListener(new IdentifiedCallback(subscriptionUpdateId) {
                    @Override
                    public void execute() {
                        Log.d(logTag, "Initial subscriptionUpdate send, save in preferences");
                        prefs.edit().putBoolean("kanta.did.send.initial.subscription.update", true).apply();
                    }
                });
            }
        }
    }


    public KantaServiceConnection acquireConnection() {
        // Example: the first call moves the count from 0 to 1 and starts the service; a second
        // call moves it to 2 and, with the service already started, only returns the shared
        // connection.
        if (refCount.incrementAndGet() > 0 && !serviceStarted) {
            startConnectService();
        }
        Log.i(this.getClass().getName(), "Incrementing ref count " + refCount.get());
        // This is the static connection created in bindConnectService; binding is asynchronous, so
        // the service may not be attached yet when this returns.
        return connectServiceConnection;
    }

    public void releaseConnection() {
        // At zero the count is not decremented and the service is stopped anyway; otherwise it
        // stops only when the decrement reaches zero, so 2 to 1 keeps it running and 1 to 0 stops
        // it.
        if (refCount.get() == 0 || refCount.decrementAndGet() == 0) {
            stopConnectService();
            if (keepAlive) {
                PinLockManager.getInstance().updateLastSessionNow();
                setKeepAlive(false);
            }
        }
        Log.i(this.getClass().getName(), "Decrementing ref count " + refCount.get());
    }

    public void stopConnectService() {
        if (serviceStarted) {
            Log.d(AppConstants.CONNECT_LOG_TAG, "Stopping service");
            // Stop the servive
            stopService(new Intent(this, KantaConnectService.class));
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; catching it lets the flags below still be reset.
                unbindService(connectServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.d(logTag, "Service was not bound");
            }

            serviceStarted = false;
            connected = false;
            // Send an broadcast that we are disconnecting from the websocket
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(KantaApplication.SOCKET_CLOSED_ACTION));
        }
    }

    /**
     * Needs to be called before any executed message on the service.
     */
    public void registerMessageHandlers() {
        KantaConfig connectConfig = new KantaConfig();
        connectConfig.setEndpointUrl(KantaConstants.API_BASE_URL);
        connectConfig.setTokenUrl(KantaConstants.LOGIN_URL);
        connectConfig.setKeyStore(new LoggingRunnableErrorHandler());
        // Creates the service's client, so this must come before login and before every other call
        // that forwards to the client.
        connectServiceConnection.getService().initConnection(connectConfig);
        // Without a current user there is no participant to log in, so the meta handlers are left
        // for a later registerMetaHandlers call.
        if (ParticipantManager.getInstance().getCurrentUser() != null) {
            registerMetaHandlers();
        }
    }

    public void registerMetaHandlers() {
        // Fills the three settings whose getters throw when unset, plus the message and
        // notification handlers; login reads the participant repository first.
        KantaClientSettings settings = new KantaClientSettings();
        settings.setParticipantRepository(new ParticipantProviderImpl());
        settings.setChannelHandler(new IncomingMessageHandler());
        settings.setMessageHandler(kantaBean);
        settings.setNotificationHandler(new ServiceHandlerImpl());
        settings.setMetaChannelHandler(new KantaMetaChannelProvider());

        connectServiceConnection.getService().login(settings);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));
    }

    public void startConnectService() {
        connecting = false;
        Log.i(AppConstants.CONNECT_LOG_TAG, "Starting KantaConnectService");
        // Calling startService before binding keeps the service alive after unbinding, and lets
        // the bind with flags 0, which does not create a service, attach to the running one.
        startService(new Intent(this, KantaConnectService.class));
        bindConnectService();
        serviceStarted = true;
    }

    private void bindConnectService() {
        connectServiceConnection = new KantaServiceConnection() {
            @Override
            public void onServiceBound(KantaConnectService service) {
                Log.d(logTag, "Connect service connected");
                registerMessageHandlers();
                // Only trigger onconnected when we are also already connected.
                if (KantaApplication.connected && !isConnecting()) {
                    onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                super.onServiceDisconnected(name);
                Log.e(logTag, "Service disconnected");
            }
        };
        bindService(new Intent(this, KantaConnectService.class), connectServiceConnection, 0);
    }

    public void onConnected() {
        // Set first, so that tasks submitted through runWhenConnected during the rest of this
        // method run at once instead of joining the queue being drained.
        setConnecting(true);
        sessionManager.removeMetaChannel();
        // The sync reset is skipped while any of the three meta-channel preference flags is set.
        if (!preferences.getMetaChannelShouldBeRemoved().get() && !preferences.getContactsShouldBeAddedToMetaChannel().get() && !preferences.getFixMetaChannelAfterContactReset().get()) {
            SynchronizationManager.getInstance().resetChannelsSync();
            SynchronizationManager.getInstance().resetBlockMessagesSync();
            SynchronizationManager.getInstance().clearLocalSync();
        }
        // The device is registered for push again on every onConnected call.
        GcmRegistrar.registerDevice(this.getApplicationContext());
        while (!pendingTasks.isEmpty()) {
            // remove(0) takes tasks from the front, so they run first-in, first-out.
            Finishable task = pendingTasks.remove(0);
            task.onFinished();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        KantaApplication.connected = connected;
    }

    public void setConnecting(boolean connecting) {
        KantaApplication.connecting = connecting;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public static void addConnectionListener(ConnectionListener listener) {
        KantaApplication.connectionListeners.add(listener);
    }

    public static void removeConnectionListener(ConnectionListener listener) {
        KantaApplication.connectionListeners.remove(listener);
    }

    /**
     * Runs a given task when the connection is established or immediately if already connected
     *
     * @param finishable
     */
    public static void runWhenConnected(Finishable finishable) {
        // Example: after onConnected has run, the task runs now; after a socket close or a fresh
        // startConnectService, it waits in pendingTasks until the next onConnected.
        if (KantaApplication.connecting) {
            finishable.onFinished();
        } else {
            KantaApplication.pendingTasks.add(finishable);
        }
    }

    public static void setKeepAlive(boolean keepAlive) {
        KantaApplication.keepAlive = keepAlive;
    }

    public static boolean isKeepAlive() {
        return KantaApplication.keepAlive;
    }

    /**
     * The PIN lock rests from a correct PIN (KantaPinActivity sets keep-alive) until releaseConnection, which stores
     * the session time the next lock check measures from.
     */
    public static boolean isPinLockSuspended() {
        return KantaApplication.keepAlive;
    }
}
