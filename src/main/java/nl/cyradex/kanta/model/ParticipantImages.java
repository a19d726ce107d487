/*
 * Keeps a participant's full photo and thumbnail as byte-array columns in a table of their own,
 * one row for each participant id. The public column-name constants match the annotated columns,
 * so queries can use them.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ParticipantImages implements Serializable
{

	public static final String		participantPhotoColumnName		= "participantPhoto";
	public static final String		participantThumbnailColumnName	= "participantThumbnail";
	public static final String		participantImagesIdColumnName	= "_id";
	
	@DatabaseField(columnName = participantPhotoColumnName, dataType = DataType.BYTE_ARRAY)
	private byte[]					participantPhoto;
	
	@DatabaseField(columnName = participantThumbnailColumnName, dataType = DataType.BYTE_ARRAY)
	private byte[]					participantThumbnail;

	/**
	 * The key is supplied by the caller, not generated, and may not be null. setParticipantId must
	 * therefore be called before the row is created.
	 */
	@DatabaseField(id = true, columnName = participantImagesIdColumnName, canBeNull = false)
	private String	participantId;
	
	public void setParticipantId(String id)
	{
		this.participantId = id;
	}

	/**
	 * The array reference is stored as given and the getters return it as stored, so changing the
	 * array later also changes this object.
	 */
	public void setParticipantPhoto(byte[] participantPhoto)
	{
		this.participantPhoto = participantPhoto;
	}

	public void setParticipantThumbnail(byte[] participantThumbnail)
	{
		this.participantThumbnail = participantThumbnail;
	}

	public String getParticipantId()
	{
		return this.participantId;
	}

	public byte[] getParticipantPhoto()
	{
		return this.participantPhoto;
	}
	
	public byte[] getParticipantThumbnail()
	{
		return this.participantThumbnail;
	}
	
}
