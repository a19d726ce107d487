/*
 * Contract shared by participant objects. It covers identity and installation id, names and note,
 * the meta channel, photo and thumbnail bytes, keys and certificate, the block, removed and
 * current-user flags with the UserBlock, and the participant's channel links. Setters and getters
 * come in pairs, except that the installation id, names and note have their getters declared
 * separately below.
 */
package nl.cyradex.kanta.model;

import java.util.Collection;

public interface ParticipantInterface
{

	public void setParticipantId(String id);
	
	public String getParticipantId();

	public void setInstallationId(String installationId);

	public void setFamilyName(String familyName);

	public void setFirstName(String firstName);

	public void setNote(String note);

	public void setMetaChannel(Channel channel);
	
	public Channel getMetaChannel();
	
	public void setPhoto(byte[] photo);
	
	public void setThumbnailPhoto(byte[] photo);
	
	public void setParticipantKeys(ParticipantKeys keys);
	
	public ParticipantKeys getParticipantKeys();
	
	public void setIsBlocked(boolean isBlocked);
	
	public void setRemoved (boolean removed);
	
	public boolean isRemoved();
	
	public boolean isBlocked();
	
	public void setUserBlock(UserBlock userBlock);
	
	public UserBlock getUserBlock();
	
	public void setCurrentUser (boolean isCurrentUser);
	
	public boolean isCurrentUser();
	

	/**
	 * The abstract modifier adds nothing here, because every interface method is already abstract.
	 */
	public abstract String getInstallationId();

	public abstract String getFamilyName();

	public abstract String getFirstName();

	public abstract String getName();

	public abstract String getNote();

	/**
	 * Channel membership is given as ParticipantChannel link rows, not as Channel objects.
	 */
	public abstract Collection<ParticipantChannel> getChannels();

	public abstract void setChannels(Collection<ParticipantChannel> channels);

	public abstract byte[] getPhoto();
	
	public abstract byte[] getThumbnailPhoto();

	public abstract byte[] getCertificate();

	public abstract void setCertificate(byte[] certificate);
}
