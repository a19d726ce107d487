/*
 * Displays one location row in a swipeable list and forwards taps to a
 * LocationAdapter.LocationSelectListener. The constructor builds one click listener: a tap on the
 * container selects the location, and a tap on the delete action starts a timeout task keyed by
 * the id as text. A long press on the container registers this holder with the listener.
 * bindLocation stores the id that the click listener reads and attaches that listener, so taps are
 * only reported after a bind.
 */
package nl.cyradex.kanta.view.listeners;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.LocationAdapter;
import nl.cyradex.kanta.model.Location;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

public class LocationViewHolder extends SwipeCheckableViewHolder {

    /**
     * Read by the click listener when the tap happens, so it reflects the most recently bound
     * location.
     */
    private long locationId;
    private TextView nameView;
    private LocationAdapter.LocationSelectListener listener;
    private View.OnClickListener clickListener;

    public LocationViewHolder(View view, final LocationAdapter.LocationSelectListener listener) {
        super(view);
        this.listener = listener;

        this.nameView = (TextView) view.findViewById(R.id.location_name);
        this.titleView = (TextView) view.findViewById(R.id.delete_button_text);
        this.actionView = (RelativeLayout) view.findViewById(R.id.deleteButton);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(container)) {
                    listener.onLocationSelected(locationId);
                } else if (view.equals(actionView)) {
                    // The id is passed as text; for example, 42 becomes "42".
                    listener.createTimeoutTask(Long.toString(locationId));
                }
            }
        };

        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (view.equals(container)) {
                    listener.onViewRegistered(LocationViewHolder.this);
                    return true;
                }
                return false;
            }
        });
    }

    public void bindLocation(Location location) {
        this.locationId = location.getLocationId();
        this.nameView.setText(location.getName());

        container.setOnClickListener(clickListener);
        actionView.setOnClickListener(clickListener);
    }
}
