/*
 * Shared Jackson helpers that convert objects to and from JSON strings, byte arrays and trees,
 * using one static mapper and a writer made from it. Most methods log the failure and return null
 * instead of throwing, so callers must check for null. Only toJsonBytes passes its exception on to
 * the caller.
 */
package nl.cyradex.kanta.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import nl.cyradex.kanta.model.json.MessageBody;
import nl.cyradex.kanta.util.AppLogger;

public class JsonUtil {
    /**
     * Every method uses this mapper. The writer below takes the mapper's configuration when it is
     * created, so later changes to the mapper do not reach it.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    private static ObjectWriter writer = mapper.writer();

    public static String toJson(Object o) {
        String string = null;
        try {
            string = writer.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            AppLogger.errorWithException("Cannot serialize json String", e);
        }
        return string;
    }

    public static <T> T fromJson(String json, Class<T> valueClass) {
        T retVal = null;
        try {
            retVal = mapper.readValue(json, valueClass);
        } catch (IOException e) {
            AppLogger.errorWithException("Cannot deserialize json String", e);
        }
        return retVal;
    }

    public static <T> T fromJsonBytes(byte[] bytes, Class<T> valueClass) {
        T retVal = null;
        try {
            retVal = mapper.readValue(bytes, valueClass);
        } catch (IOException e) {
            AppLogger.errorWithException("Cannot deserialize json String", e);
        }
        return retVal;
    }

    /**
     * Writes the body to bytes and parses them back, so the tree matches exactly what
     * serialization would output.
     */
    public static JsonNode toJsonTree(MessageBody messageBody) {
        try {
            final byte[] body = writer.writeValueAsBytes(messageBody);
            JsonNode jsonNodes = mapper.readTree(body);
            return jsonNodes;
        } catch (JsonProcessingException e) {
            AppLogger.errorWithException("Could not serialize message body", e);
        } catch (IOException e) {
            AppLogger.errorWithException("Could not serialize message body", e);
        }
        return null;
    }

    /**
     * Maps a tree back onto the given MessageBody subtype; the type bound limits it to message
     * bodies.
     */
    public static <T extends MessageBody> T fromJsonTree(JsonNode node, Class<T> valueClass) {
        try {
            T retVal = mapper.treeToValue(node, valueClass);
            return retVal;
        } catch (JsonParseException e) {
            AppLogger.errorWithException("Could not deserialize message body", e);
        } catch (JsonMappingException e) {
            AppLogger.errorWithException("Could not deserialize message body", e);
        } catch (IOException e) {
            AppLogger.errorWithException("Could not deserialize message body", e);
        }
        return null;
    }

    /**
     * Unlike the other methods, this one lets JsonProcessingException reach the caller, and it
     * uses the mapper directly instead of the shared writer.
     */
    public static byte[] toJsonBytes(Object dataObject) throws JsonProcessingException {
        final byte[] bytes = mapper.writeValueAsBytes(dataObject);
        return bytes;
    }
}
