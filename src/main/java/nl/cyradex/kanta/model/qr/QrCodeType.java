/*
 * QR code kinds, each tied to the type string that appears in the code's payload; toString returns
 * that string.
 */
package nl.cyradex.kanta.model.qr;

public enum QrCodeType {

    ADDRESSBOOK("addressBookCode"), SERVICE("service");

	private final String typeString;

	QrCodeType(String typeString) {
		this.typeString = typeString;
	}

    public String getTypeString() {
        return typeString;
    }

	@Override
	public String toString() {
		return typeString;
	}

	/**
	 * Case-insensitive reverse lookup: "SERVICE" gives SERVICE and "addressbookcode" gives
	 * ADDRESSBOOK, while unknown text or null gives null.
	 */
	public static QrCodeType getQrCodeType(String input) {
        for (QrCodeType each : QrCodeType.values()) {
            if (each.getTypeString().equalsIgnoreCase(input)) {
                return each;
            }
        }
        return null;
    }
}
