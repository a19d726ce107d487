/*
 * Wraps ORMLite's base DAO so that create, update, delete and deleteById each run the normal
 * database call and then send an in-app broadcast describing the change. The intent action is the
 * entity's class name, and the entity id and operation ordinal travel as extras, so receivers
 * register for one class name. A broadcast goes out only after the super call returns; if that
 * call throws, nothing is sent.
 */
package nl.cyradex.kanta.database;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.KantaEntity;

/**
 * A DAO extension that broadcasts insert, update and delete events, so the interested parties can keep up to date.
 * The generic class T should implement {@link KantaEntity}.
 *
 * @param <T>  - {@link KantaEntity}
 * @param <ID> - Primary key type of entity T
 */
public class BroadcastingDao<T, ID> extends BaseDaoImpl<T, ID> {

    private String logTag = "KANTA " + getClass().getSimpleName();

    /**
     * Raw class captured by whichever constructor ran; its getName() becomes the broadcast action,
     * so every constructor has to set it.
     */
    private Class dataClass;

    public static final String ENTITY_ID_EXTRA = "kanta.entity.id";
    public static final String DB_OPERATION_EXTRA = "kanta.db.operation";

    public BroadcastingDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
        dataClass = tableConfig.getDataClass();
    }

    public BroadcastingDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
        this.dataClass = dataClass;
    }

    public BroadcastingDao(Class<T> dataClass) throws SQLException {
        super(dataClass);
        this.dataClass = dataClass;
    }

    @Override
    public int create(T data) throws SQLException {
        // The broadcast goes out whatever row count comes back, so updating a row that no longer
        // exists still notifies listeners.
        int result = super.create(data);

        this.broadcastEvent(data, DbOperation.CREATE);

        return result;
    }

    @Override
    public int update(T data) throws SQLException {
        int result = super.update(data);

        this.broadcastEvent(data, DbOperation.UPDATE);

        return result;
    }

    @Override
    public int delete(T data) throws SQLException {
        int result = super.delete(data);

        this.broadcastEvent(data, DbOperation.DELETE);

        return result;
    }

    @Override
    public int deleteById(final ID id) throws SQLException {
        int result = super.deleteById(id);

        // Only the key is at hand here, so its toString() is put in the entity id extra instead of
        // getEntityId().
        this.sendBroadcast(id.toString(), DbOperation.DELETE, dataClass.getName());

        return result;
    }

    private void broadcastEvent(T data, DbOperation operation) {
        try {
            // For an entity type that does not implement KantaEntity the cast fails; the catch
            // logs it and sends nothing, while the database change already made is kept.
            KantaEntity entity = (KantaEntity) data;

            this.sendBroadcast(entity.getEntityId(), operation, dataClass.getName());
        } catch (ClassCastException e) {
            ErrorLogger.logError(logTag, "Database event for non KantaEntity", e);
        }
    }

    private void sendBroadcast(String entityId, DbOperation operation, String intentAction) {
        Log.d(this.getClass().getName(), String.format("Sending update event for class %s, entityId: %s", intentAction, entityId));
        Intent intent = new Intent(intentAction);
        intent.putExtra(BroadcastingDao.ENTITY_ID_EXTRA, entityId);
        // The operation travels as its ordinal int, so receivers map it back through DbOperation's
        // order; reordering the enum constants changes what already-sent values mean.
        intent.putExtra(BroadcastingDao.DB_OPERATION_EXTRA, operation.ordinal());

        // LocalBroadcastManager delivers only inside this app's process; the application context
        // is used, so the DAO needs no context of its own.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(KantaApplication.getInstance().getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
    }
}
