/*
 * Jackson deserializer that reads one JSON object into a tree and copies its fields into an
 * AddressBookParticipant wrapped around a new Participant. Each field is set only when its key is
 * present, so absent keys leave the object's defaults. The list of address book abbreviations is
 * always set, and it is empty when the key is missing.
 */
package nl.cyradex.kanta.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.model.AddressBookParticipant;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantImages;
import nl.cyradex.kanta.model.messages.StatusType;

public class AddressBookParticipantDeserializer extends JsonDeserializer<AddressBookParticipant>
{
	@Override
	public AddressBookParticipant deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException
	{
		JsonNode node = jsonParser.getCodec().readTree(jsonParser);

		AddressBookParticipant participant = new AddressBookParticipant(new Participant());
		// The userId text must parse as a UUID. Otherwise UUID.fromString throws
		// IllegalArgumentException, and that exception leaves this method.
		if(node.get("userId") != null)
			participant.setParticipantId(UUID.fromString(node.get("userId").asText()));
		
		if(node.get("title") != null)
			participant.setTitle(node.get("title").asText());

		if(node.get("name") != null)
			participant.setFirstName(node.get("name").asText());

		if(node.get("status") != null)
			participant.setStatus(StatusType.getStatusType(node.get("status").asText()));

		if(node.get("photo") != null)
		{
			// binaryValue decodes base64 text into bytes. The result is stored only as the
			// thumbnail, and the full photo stays null.
			byte[] photo = node.get("photo").binaryValue();
			ParticipantImages images = new ParticipantImages();
			images.setParticipantThumbnail(photo);
			participant.setParticipantImages(images);
		}
		
		// asText gives "null" both for a JSON null and for the string "null", so in both cases the
		// location is skipped.
		if(node.get("location") != null && !node.get("location").asText().equals("null"))
			participant.setLocation(node.get("location").asText());

		List<String> addressBookAbbrs = new ArrayList<String>();
		if(node.get("addressBooksAbbreviations") != null)
		{
			// Each element is added as text, so ["A","B"] becomes the list "A", "B".
			Iterator<JsonNode> iterator = node.get("addressBooksAbbreviations").elements();
			while (iterator.hasNext())
			{
				JsonNode next = (JsonNode) iterator.next();
				addressBookAbbrs.add(next.asText());
			}
		}
		participant.setAddressBooksAbbreviations(addressBookAbbrs);
		
		return participant;
	}
}
