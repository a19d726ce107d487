/*
 * Groups the values needed to register: installation id, family and first name, and photo bytes.
 * The final fields cannot be reassigned, but the photo array is returned as stored, so its
 * contents can still be changed.
 */
package nl.cyradex.kanta.model;

public class RegisterParameters
{
	private final String	installationId;
	private final String	familyName;
	private final String	firstName;
	private final byte[]	photo;

	public RegisterParameters(String installationId, String familyName, String firstName, byte[] photo)
	{
		super();
		this.installationId = installationId;
		this.familyName = familyName;
		this.firstName = firstName;
		this.photo = photo;
	}

	public String getInstallationId()
	{
		return installationId;
	}

	public String getFamilyName()
	{
		return familyName;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public byte[] getPhoto()
	{
		return photo;
	}
}
