package nl.cyradex.kanta.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.sql.SQLException;
import java.util.ArrayList;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.callback2.ConversationCallback;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.KantaEntity;
import nl.cyradex.kanta.model.Location;
import nl.cyradex.kanta.view.listeners.LocationViewHolder;

public class LocationAdapter extends EntityRecyclerAdapter {
    private String logTag = "KANTA " + this.getClass().getSimpleName();
    private LocationSelectListener listener;

    @Override
    protected KantaEntity loadEntity(String id) {
        Location l = null;

        try {
            // The id must be a decimal long. Only SQLException is caught, so a
            // NumberFormatException from parseLong reaches the caller.
            l = (Location) DatabaseHelper.getInstance().getLocationDao().queryForId(Long.parseLong(id));
        } catch (SQLException e) {
            ErrorLogger.logError(logTag, "Exception while getting location", e);
        }
        // Returns null when the query threw, after the error is logged.
        return l;
    }

    public LocationAdapter(ArrayList<Location> data, LocationSelectListener alistener, Context context){
        super(Location.class, context);
        this.listener = alistener;
        helper.addAll(data);
        registerAction(Location.class.getName());
    }

    @Override
    protected void deleteEntity(String entityId) {
        // The placeholder carries only the id, so removal has to find the stored row from the id
        // alone.
        Location m = new Location();
        m.setLocationId(Long.parseLong(entityId));
        helper.remove(m);
    }

    @Override
    protected SortedList.Callback<Location> createDiffCallback() {
        return new SortedList.Callback<Location>() {

            @Override
            public boolean areContentsTheSame(Location l1, Location l2) {
                return contentsSame(l1, l2);
            }

            @Override
            public boolean areItemsTheSame(Location l1, Location l2) {
                return idsEqual(l1, l2);
            }

            @Override
            public int compare(Location l1, Location l2) {
                return compareLocations(l1, l2);
            }

            public boolean contentsSame(Location l1, Location l2) {
                // Always false, so a re-added location with the same id is always reported through
                // onChanged and its row is rebound.
                return false;
            }

            public boolean idsEqual(Location l1, Location l2) {
                return l1.getEntityId().equals(l2.getEntityId());
            }

            public int compareLocations(Location l1, Location l2) {
                return l1.compareTo(l2);
            }

            @Override
            public void onInserted(int position, int count) {
                LocationAdapter.this.notifyItemRangeInserted(position, count);
                listener.onListEmptyChanged();
            }

            @Override
            public void onRemoved(int position, int count) {
                LocationAdapter.this.notifyItemRangeRemoved(position, count);
                listener.onListEmptyChanged();
            }

            @Override
            public void onMoved(int position, int count) {
                // SortedList passes the from and to positions here, not a position and a count.
                LocationAdapter.this.notifyItemMoved(position, count);
            }

            @Override
            public void onChanged(int position, int count) {
                LocationAdapter.this.notifyItemRangeChanged(position, count);
            }
        };
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.location_row, null, true);
        LocationViewHolder locationVH = new LocationViewHolder(v, this.listener);
        return locationVH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Location location = (Location) helper.getAt(position);
        LocationViewHolder viewHolder = (LocationViewHolder) holder;
        viewHolder.bindLocation(location);
    }

    /**
     * The listener also serves as a ConversationCallback. Selection hands over only the location
     * id.
     */
    public interface LocationSelectListener extends ConversationCallback {
        void onLocationSelected(long locationID);
    }
}
