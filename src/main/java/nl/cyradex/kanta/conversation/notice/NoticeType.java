/*
 * Notice message kinds, each carrying the MIME content type that is set on messages of that kind.
 */
package nl.cyradex.kanta.conversation.notice;

public enum NoticeType {
    METADATA_TEXT_MESSAGE("application/kanta+metatext");

    private String mimeType;

    private NoticeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
