/*
 * Stores Location records in the database and remembers one selected location in memory, behind a
 * single lazily created instance. Reads and writes go through the shared DatabaseHelper location
 * DAO. Each SQLException is logged and swallowed, so callers get an empty list, null or no change
 * instead of an exception. selectLocationByName looks a location up by name and stores it as the
 * current one, which getCurrentLocation then returns.
 */
package nl.cyradex.kanta.manager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.Location;

public class LocationManager {

    private static LocationManager INSTANCE;

    private Location currentLocation;

    private String logTag = "KANTA " + this.getClass().getSimpleName();

    private LocationManager() {

    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static LocationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocationManager();
        }
        return INSTANCE;
    }

    /**
     * Returns every location sorted by name in ascending order; if the query fails, the empty list
     * made beforehand is returned.
     */
    public ArrayList<Location> getLocations() {
        ArrayList<Location> results = new ArrayList<>();
        try {
            results = (ArrayList<Location>) DatabaseHelper.getInstance().getLocationDao().query(DatabaseHelper.getInstance().getLocationDao()
                    .queryBuilder()
                    .orderBy("name", true)
                    .prepare());
        } catch (SQLException e) {
            ErrorLogger.logError(logTag, "Exception while fetching locations", e);
        }
        return results;
    }

    public void createLocation(String name) {
        Location location = new Location();
        location.setName(name);

        try {
            DatabaseHelper.getInstance().getLocationDao().create(location);
        } catch (SQLException e) {
            ErrorLogger.logError(logTag, "Error while creating location", e);
        }
    }

    public void deleteLocation(long id) {
        try {
            Location location = DatabaseHelper.getInstance().getLocationDao().queryForId(id);
            DatabaseHelper.getInstance().getLocationDao().delete(location);
        } catch (SQLException e) {
            ErrorLogger.logError(logTag, "Error while deleting location", e);
        }
    }

    /**
     * Returns the first row whose name column equals the argument, or null when nothing matches or
     * the query fails; with duplicate names, no ordering decides which row comes first.
     */
    public Location findLocationByName(String name) {
        try {
            List<Location> locations = DatabaseHelper.getInstance().getLocationDao().queryForEq("name", name);
            if (locations.size() > 0) {
                return locations.get(0);
            }
        } catch (SQLException e) {
            ErrorLogger.logError(logTag, "Error while deleting location", e);
        }
        return null;
    }

    public void setCurrentLocation(Location location) {
        this.currentLocation = location;
    }

    /**
     * A null name leaves the current location unchanged, while a name with no match sets it to
     * null.
     */
    public void selectLocationByName(String name) {
        if(name != null) {
            setCurrentLocation(findLocationByName(name));
        }
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }
}
