/*
 * Mutable holder for one participant: ids, name parts, the current-user, removed and blocked
 * flags, certificate, note, installation id, keys and photo, with plain getters and setters plus a
 * derived display name. Setters store the given references as they are, so the byte arrays and the
 * keys object are shared with whoever passed them in. MultiDeviceTest receives one inside a
 * MultiDeviceContext and checks its id and user private key against the first device's user.
 */
package nl.cyradex.kanta.model.kantaconnect;

import java.util.UUID;

public class TransientParticipant {

	private UUID participantId;
	private String firstName;
	private String familyName;
	private boolean currentUser;
	private boolean removed;
	private boolean blocked;
	private byte[] certificate;
	private String note;
	private UUID installationId;
	private TransientParticipantKeys participantKeys;
	private byte[] photo;

	/**
	 * Display name: first and family name joined by a space, either one alone when the other is
	 * empty.
	 */
	public String getName() {
		// A null part counts as empty, so the result is never null. For example, An and Jansen
		// give "An Jansen", null and Jansen give "Jansen", An and null give "An", and both null
		// give an empty string.
		String name = firstName != null ? firstName : "";
		if (familyName != null && !familyName.isEmpty())
			name = name.isEmpty() ? familyName : name + " " + familyName;
		return name;
	}

	public UUID getParticipantId() {
		return participantId;
	}

	public void setParticipantId(UUID participantId) {
		this.participantId = participantId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public boolean isCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(boolean currentUser) {
		this.currentUser = currentUser;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public UUID getInstallationId() {
		return installationId;
	}

	public void setInstallationId(UUID installationId) {
		this.installationId = installationId;
	}

	public TransientParticipantKeys getParticipantKeys() {
		return participantKeys;
	}

	public void setParticipantKeys(TransientParticipantKeys participantKeys) {
		this.participantKeys = participantKeys;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

}
