/*
 * Stores a named location in an ORMLite table whose numeric id the database generates, and orders
 * locations alphabetically by name.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.cyradex.kanta.database.BroadcastingDao;

@DatabaseTable(daoClass = BroadcastingDao.class)
public class Location extends KantaEntity implements Comparable
{
    public static final String locationNameColumnName = "name";
    public static final String locationIdColumnName = "locationId";

    @DatabaseField(columnName = locationIdColumnName, generatedId = true)
    private long locationId;

    @DatabaseField(columnName = locationNameColumnName)
    private String name;

    public long getLocationId()
    {
        return locationId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public int compareTo(Object another)
    {
        // Compares names with String.compareTo, so ordering is case-sensitive; any non-Location
        // argument counts as equal and returns 0.
        if (another instanceof Location)
        {
            return getName().compareTo(((Location) another).getName());
        }
        else
        {
            return 0;
        }
    }

    @Override
    public String getEntityId()
    {
        // The id as a decimal string, so 42 becomes "42"; before the row is created the field
        // still holds 0, giving "0".
        return Long.toString(locationId);
    }

    public void setLocationId(long locationId)
    {
        this.locationId = locationId;
    }
}
