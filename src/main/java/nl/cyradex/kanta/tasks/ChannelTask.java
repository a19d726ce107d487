/*
 * Runnable that, when run, asks the client to leave the given channel, passing on unchanged the
 * two flags captured at construction.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;

public class ChannelTask implements Runnable {

    private KantaClient service;
    private TransientChannel channel;
    private boolean isKantaConnect;
    private boolean isKantaChat;

    public ChannelTask(KantaClient service, TransientChannel channel, boolean isKantaConnect, boolean isKantaChat) {
        this.service = service;
        this.channel = channel;
        this.isKantaConnect = isKantaConnect;
        this.isKantaChat = isKantaChat;
    }

    @Override
    public void run() {
        service.leaveChannel(channel, isKantaConnect, isKantaChat);
    }
}
