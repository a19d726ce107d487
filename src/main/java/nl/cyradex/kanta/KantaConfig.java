package nl.cyradex.kanta;

import nl.cyradex.kanta.connect.RunnableErrorHandler;

/**
 * Configuration settings.
 */
public class KantaConfig {
    /**
     * KantaClient uses this for the HTTP registration client, and the token URL goes to the
     * WebSocket client.
     */
    private String endpointUrl;
    private String tokenUrl;
    /**
     * Passed to the participant retriever; stays null unless set.
     */
    private RunnableErrorHandler keyStore;
    /**
     * Default platform code for the crypto helper when setPlatformCode is never called.
     */
    private String platformCode = "SC";

    /**
     * Getter for endpoint URL.
     *
     * @return URL
     */
    public String getEndpointUrl() {
        return endpointUrl;
    }

    /**
     * Setter for URL.
     *
     * @param endpointUrl URL
     */
    public void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    /**
     * Getter for token URL.
     *
     * @return URL
     */
    public String getTokenUrl() {
        return tokenUrl;
    }

    /**
     * Setter for token URL.
     *
     * @param tokenUrl URL
     */
    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    /**
     * Getter for key store.
     *
     * @return Key store implementation.
     */
    public RunnableErrorHandler getKeyStore() {
        return keyStore;
    }

    /**
     * Setter for key store.
     *
     * @param keyStore Key store implementation.
     */
    public void setKeyStore(RunnableErrorHandler keyStore) {
        this.keyStore = keyStore;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }
}
