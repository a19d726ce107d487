/*
 * Subclass that assigns the base class's injected fields before the base onCreate runs and keeps
 * its own static reference to the application.
 */
package nl.cyradex.kanta;

import nl.cyradex.kanta.connect.ConnectHandlerSingleton;
import nl.cyradex.kanta.util.KantaPreferencesHelper;
import nl.cyradex.kanta.util.ParticipantCleanerImpl;
import nl.cyradex.kanta.util.ContextMetaChannelManager;

public final class KantaApplication_
    extends KantaApplication
{

    /**
     * Separate from KantaApplication.instance; after onCreate, both point at this object.
     */
    private static KantaApplication instance;

    public static KantaApplication getApplicationInstance() {
        return instance;
    }

    public static void setInstance(KantaApplication instance) {
        KantaApplication_.instance = instance;
    }

    @Override
    public void onCreate() {
        KantaApplication_.instance = this;
        // The beans are assigned before super.onCreate, so preferences, kantaBean, sessionManager
        // and contextBean are already set when the base startup runs and when onConnected later
        // reads them.
        initBeans();
        super.onCreate();
    }

    private void initBeans() {
        preferences = new KantaPreferencesHelper(this);
        kantaBean = ConnectHandlerSingleton.getInstance(this);
        sessionManager = ContextMetaChannelManager.create(this);
        contextBean = ParticipantCleanerImpl.getInstance(this);
    }

}
