/*
 * Gives the meta-channel manager its preferences helper from a caller-supplied Context; create()
 * is the only way to build one, and setContext rebuilds the helper so later preference reads use
 * the new Context.
 */
package nl.cyradex.kanta.util;

import android.content.Context;

public final class ContextMetaChannelManager extends MetaChannelManager
{
    private Context context;

    private ContextMetaChannelManager(final Context context)
    {
        this.context = context;
        
        initPreferences();
    }

    public static ContextMetaChannelManager create(final Context context)
    {
        return new ContextMetaChannelManager(context);
    }

    private void initPreferences()
    {
        this.prefs = new KantaPreferencesHelper(context);
    }

    public void setContext(final Context context)
    {
        this.context = context;

        initPreferences();
    }
}
