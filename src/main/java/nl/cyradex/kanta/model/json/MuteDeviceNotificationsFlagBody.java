/*
 * Message body holding one isMuted flag; MessageType uses it for both the modify and the modified
 * mute-notification types.
 */
package nl.cyradex.kanta.model.json;

public class MuteDeviceNotificationsFlagBody extends MessageBody {
    /**
     * The accessors are getIsMuted and setIsMuted, so the bean property is named isMuted.
     */
    private boolean isMuted;

    public void setIsMuted(boolean isMuted) {
        this.isMuted = isMuted;
    }

    public boolean getIsMuted() {
        return isMuted;
    }
}
