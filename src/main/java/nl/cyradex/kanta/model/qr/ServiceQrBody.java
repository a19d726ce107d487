/*
 * Body of a service QR code holding a connect secret and a user id.
 */
package nl.cyradex.kanta.model.qr;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.UUID;

public class ServiceQrBody {

    private String connectSecret;
    private UUID userId;

    public UUID getUserId() {
        return userId;
    }

    @JsonSetter(value = "userId")
    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public String getConnectSecret() {
        return connectSecret;
    }

    /**
     * Jackson names this property voucherId after the setter, so a JSON voucherId value ends up in
     * connectSecret.
     */
    public void setVoucherId(String connectSecret) {
        this.connectSecret = connectSecret;
    }

    /**
     * Both the "userId" and "addressBookId" JSON keys write the same userId field; when both are
     * present, the one read last wins.
     */
    @JsonSetter(value = "addressBookId")
    public void setAddressBookId(UUID addressBookId) {
        this.userId = addressBookId;
    }
}
