/*
 * Minimal QR payload model that reads only code_type, so a code's kind can be found before its
 * body is parsed.
 */
package nl.cyradex.kanta.model.qr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped, so payloads with extra fields still parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QrCodeTypeModel {

    String code_type;

    public String getCode_type() {
        return code_type;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }
}
