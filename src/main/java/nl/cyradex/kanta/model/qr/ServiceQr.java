/*
 * Service QR payload that adds a code_body to the inherited code_type.
 */
package nl.cyradex.kanta.model.qr;

public class ServiceQr extends QrCodeTypeModel {

    ServiceQrBody code_body;

    public ServiceQrBody getCode_body() {
        return code_body;
    }

    public void setCode_body(ServiceQrBody code_body) {
        this.code_body = code_body;
    }

}
