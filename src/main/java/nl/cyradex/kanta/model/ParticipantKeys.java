/*
 * Stores one row of key material and turns it into a TransientParticipantKeys on request. The
 * class has only setters and that conversion, with no getters, so asTransientParticipantKeys is
 * the only way to read the keys back. The id may not be null, so setId has to be called before the
 * row is saved, while the five byte-array columns may stay null.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;

/**
 * A participant's own key pairs and device certificate, keyed by a random id string the caller sets. The user
 * certificate is the participant's own certificate column.
 */
@DatabaseTable
public class ParticipantKeys implements Serializable
{
	/**
	 * id = true makes this string the primary key, so two objects with the same id refer to the
	 * same row.
	 */
	@DatabaseField(id = true, canBeNull = false)
	private String	id;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[]	deviceCertificate;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[]	devicePrivateKey;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[]	devicePublicKey;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[]	userPrivateKey;

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[]	userPublicKey;

	public void setId(String id)
	{
		this.id = id;
	}

	public void setDeviceCertificate(byte[] deviceCertificate)
	{
		this.deviceCertificate = deviceCertificate;
	}

	public void setDevicePrivateKey(byte[] devicePrivateKey)
	{
		this.devicePrivateKey = devicePrivateKey;
	}

	public void setDevicePublicKey(byte[] devicePublicKey)
	{
		this.devicePublicKey = devicePublicKey;
	}

	public void setUserPrivateKey(byte[] userPrivateKey)
	{
		this.userPrivateKey = userPrivateKey;
	}

	public void setUserPublicKey(byte[] userPublicKey)
	{
		this.userPublicKey = userPublicKey;
	}

	public TransientParticipantKeys asTransientParticipantKeys()
	{
		// All five key fields are copied over, but the id is not.
		TransientParticipantKeys keys = new TransientParticipantKeys();
		keys.setDeviceCertificate(deviceCertificate);
		keys.setDevicePrivateKey(devicePrivateKey);
		keys.setDevicePublicKey(devicePublicKey);
		keys.setUserPrivateKey(userPrivateKey);
		keys.setUserPublicKey(userPublicKey);
		return keys;
	}
}
