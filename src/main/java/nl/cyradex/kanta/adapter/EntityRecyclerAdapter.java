/*
 * Base for RecyclerView adapters whose rows live in a SortedEntityList and follow database changes
 * sent by local broadcast. A subclass supplies the diff callback that sorts rows and reports
 * changes, plus the loadEntity and deleteEntity steps. It calls registerAction or registerActions
 * to start listening. A broadcast without an entity id asks for a full reload, while one with an
 * id and an operation ordinal is routed by handleOperation. Call unregister when the adapter is no
 * longer used; reregister attaches the same receiver again.
 */
package nl.cyradex.kanta.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.database.DbOperation;
import nl.cyradex.kanta.model.KantaEntity;
import nl.cyradex.kanta.util.SortedEntityList;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

/**
 * Base adapter class
 */
public abstract class EntityRecyclerAdapter<T extends KantaEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sorted rows. The subclass's diff callback turns inserts, removes and changes in this list
     * into notify calls.
     */
    protected SortedEntityList helper;
    private IntentFilter intentFilter;
    protected Context context;
    /**
     * At most one holder is checked at a time, and this field keeps it.
     */
    private SwipeCheckableViewHolder selectedView;
    private BroadcastReceiver receiver;


    public EntityRecyclerAdapter(Class clazz, Context context) {
        this.context = context;
        this.context = context;
        // createDiffCallback runs during this constructor, before subclass field initializers, so
        // it must not rely on subclass fields being set.
        helper = new SortedEntityList<>(clazz, createDiffCallback());
    }

    protected abstract android.support.v7.util.SortedList.Callback<T> createDiffCallback();

    protected void registerAction(String action) {
        List<String> actions = new ArrayList<>();
        actions.add(action);
        registerActions(actions);
    }

    protected void registerActions(List<String> actions) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String objectId = intent.getStringExtra("kanta.entity.id");
                // With no entity id, the broadcast asks for a full reload rather than a single
                // change.
                if(objectId == null)
                {
                    onReloadRequested();
                }
                else
                {
                    // The operation is sent as a DbOperation ordinal. A missing extra gives -1,
                    // and the broadcast is then ignored.
                    int ordinal = intent.getIntExtra("kanta.db.operation", -1);
                    if(ordinal != -1)
                    {
                        DbOperation operation = DbOperation.values()[ordinal];
                        handleOperation(objectId, operation);
                    }

                }
            }
        };

        this.intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        // Registered through the adapter's context, which unregister and reregister also use.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    private void handleOperation(String objectId, DbOperation operation) {
        switch (operation) {
            case CREATE:
            case UPDATE:
                // A null from loadEntity, for an entity the subclass does not show, drops the
                // broadcast.
                T entity = loadEntity(objectId);
                if (entity != null)
                {
                    // An entity updated into the hidden state is removed, so an update can take a
                    // row out of the list as well as add or refresh it.
                    if(isHiddenEntity(entity))
                    {
                        helper.remove(entity);
                    }
                    else
                    {
                        helper.put(entity);
                    }
                }
            break;
            case DELETE:
                deleteEntity(objectId);
                break;
            default:
                break;
        }
    }

    /**
     * Hook for broadcasts without an entity id and for reregister. It does nothing by default.
     */
    protected void onReloadRequested() {}

    protected boolean isHiddenEntity(T entity) {
        return false;
    }

    protected abstract T loadEntity(String id);

    protected abstract void deleteEntity(String id);

    /**
     * A single item uses the single-item notify call, and more than one item uses the range call.
     */
    protected void notifyItemsInserted(int positionStart, int itemCount) {
        if (itemCount > 1) notifyItemRangeInserted(positionStart, itemCount);
        else notifyItemInserted(positionStart);
    }

    protected void notifyItemsRemoved(int positionStart, int itemCount) {
        if (itemCount > 1) notifyItemRangeRemoved(positionStart, itemCount);
        else notifyItemRemoved(positionStart);
    }

    protected void notifyItemsChanged(int positionStart, int itemCount) {
        if (itemCount > 1) notifyItemRangeChanged(positionStart, itemCount);
        else notifyItemChanged(positionStart);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Does nothing until registerActions has run. An already registered receiver is registered
     * once, not twice. What was stored while unregistered is read again.
     */
    public void reregister() {
        if(receiver != null && intentFilter != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
            } catch (IllegalStateException ex) {
                Log.e(getClass().getCanonicalName(), "Receiver already registered", ex);
            }
            onReloadRequested();
        }
    }


    /**
     * Tapping the checked holder unchecks it and clears the selection. Tapping another holder
     * moves the check there.
     */
    public void toggleSelection(SwipeCheckableViewHolder viewHolder) {
        if (selectedView != null) {
            if (selectedView.equals(viewHolder)) {
                selectedView.setChecked(false);
                selectedView = null;
                return;
            }
            selectedView.setChecked(false);
        }
        selectedView = viewHolder;
        selectedView.setChecked(true);
    }


    /**
     * Returns true only when a checked holder was unchecked.
     */
    public boolean clearSelection() {
        if (selectedView != null) {
            selectedView.setChecked(false);
            selectedView = null;
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return helper.size();
    }
}
