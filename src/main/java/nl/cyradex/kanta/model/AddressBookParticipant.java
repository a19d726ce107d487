/*
 * Holds an address-book entry as a Participant of the ADDRESSBOOK_PARTICIPANT type, extended with
 * a title, status, location and the abbreviations of the address books that contain it. Jackson
 * builds instances through AddressBookParticipantDeserializer rather than by default field
 * mapping, and the constructor copies an existing Participant through the superclass. The title
 * feeds the display name, and the abbreviation list feeds a comma-joined tag string for display.
 */
package nl.cyradex.kanta.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.model.deserializer.AddressBookParticipantDeserializer;
import nl.cyradex.kanta.model.messages.StatusType;

@JsonDeserialize(using = AddressBookParticipantDeserializer.class)
public class AddressBookParticipant extends Participant implements Serializable
{
    private String title;
    private StatusType status;
    private String location;
    private List<String> addressBooksAbbreviations;
    
    public AddressBookParticipant(Participant participant)
    {
        super(ParticipantType.ADDRESSBOOK_PARTICIPANT, participant, null);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public StatusType getStatus()
    {
        return status;
    }

    public void setStatus(StatusType status)
    {
        this.status = status;
    }

    @Override
    public String getDisplayName()
    {
    	// Prefixes the title only when it is non-null and non-empty, separated by one space: title
    	// "Dr." and sortable name "Jansen" give "Dr. Jansen", while a null or empty title returns
    	// the sortable name unchanged.
    	String displayName = getSortableName();
    	if( title != null && !title.isEmpty() )
    		displayName = String.format("%s %s", title, displayName);
    	return displayName;
    }
        
    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    @Override
    public ParticipantType getParticipantType()
    {
        // Always return ADDRESSBOOK_PARTICIPANT
        return ParticipantType.ADDRESSBOOK_PARTICIPANT;
    }

    public List<String> getAddressBooksAbbreviations()
    {
        return addressBooksAbbreviations;
    }

    public void setAddressBooksAbbreviations(List<String> addressBooksAbbreviations)
    {
        this.addressBooksAbbreviations = addressBooksAbbreviations;
    }
    
    public String getAddressBookTagsAsString()
    {
		// Works on a copy so that removing the first entry below leaves the stored list intact;
		// expects the abbreviation list to have been set.
		ArrayList<String> abbreviations = new ArrayList<String>();
		abbreviations.addAll(getAddressBooksAbbreviations());
		String firstAddressBookAbbreviation;
		StringBuilder builder = new StringBuilder();

		// Appends the first entry bare and each later one after ", ", so ["AB", "CD"] gives "AB,
		// CD" and an empty list gives an empty string.
		if (abbreviations.size() > 0) 
		{
			firstAddressBookAbbreviation = abbreviations.remove(0);
			builder.append(firstAddressBookAbbreviation);

			for (String label : abbreviations)
			{
				builder.append(", ");
				builder.append(label);
			}
		}

		return builder.toString();
    }
}
