/*
 * Base for stored model objects: each subclass supplies a string entity id, and clone makes a
 * shallow field copy through Object.clone, logging and returning null if cloning is refused.
 */
package nl.cyradex.kanta.model;

import android.util.Log;

public abstract class KantaEntity implements Cloneable
{
    private String TAG = "KANTA " + this.getClass().getSimpleName();

    public abstract String getEntityId();

    @Override
    public KantaEntity clone()
    {
        KantaEntity clone = null;
        try
        {
            clone = (KantaEntity) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            Log.e(TAG, "Error while cloning object", e);
        }
        return clone;
    }
}
