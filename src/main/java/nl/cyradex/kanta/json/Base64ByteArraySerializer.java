/*
 * Jackson hook that emits a byte[] as one string value through the generator.
 */
package nl.cyradex.kanta.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.spongycastle.util.encoders.Base64;

/**
 * Writes byte arrays as Base64 encoded JSON strings.
 */
public class Base64ByteArraySerializer extends JsonSerializer<byte[]> {
    @Override
    public void serialize(final byte[] value, final JsonGenerator jgen, final SerializerProvider provider)
            throws IOException, JsonProcessingException {
        // Delegates to the public helper, which can also be called directly with the same
        // arguments.
        writeBase64(value, jgen, provider);
    }

    public void writeBase64(byte[] value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Base64 output is plain ASCII, so the default-charset String holds the same characters;
        // for example, the bytes {1, 2, 3} become "AQID".
        gen.writeString(new String(Base64.encode(value)));
    }
}
