/*
 * Message body for login: a challenge answer as raw bytes, a protocol version number and an API
 * key string.
 */
package nl.cyradex.kanta.model.json;

public class LoginMessageBody extends MessageBody {
    /**
     * Jackson writes and reads a byte array as a Base64 string by default.
     */
    private byte[] answerChallenge;
    /**
     * This is a primitive int, so a missing value reads as 0.
     */
    private int protocolVersion;
    private String apiKey;

    public byte[] getAnswerChallenge() {
        return answerChallenge;
    }

    public void setAnswerChallenge(byte[] answerChallenge) {
        this.answerChallenge = answerChallenge;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
