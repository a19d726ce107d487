/*
 * Mutable holder for the handlers and settings a login needs; KantaApplication fills in five of
 * them and passes the object to KantaConnectService.login. The getters for the participant
 * repository, channel handler and meta-channel handler throw IllegalStateException when the value
 * is unset. The message, notification, participant and connection handlers and the base URL simply
 * return null when unset. The notice formatter is created on first read.
 */
package nl.cyradex.kanta;

import nl.cyradex.kanta.connect.ChannelMessageHandler;
import nl.cyradex.kanta.connect.ConnectHandler;
import nl.cyradex.kanta.connect.DeviceRegistry;
import nl.cyradex.kanta.connect.MetaChannelProvider;
import nl.cyradex.kanta.connect.ParticipantProvider;
import nl.cyradex.kanta.connect.ServiceHandler;
import nl.cyradex.kanta.connect.TransientMessageHandler;
import nl.cyradex.kanta.conversation.notice.NoticeFormatter;
import nl.cyradex.kanta.conversation.notice.impl.NoticeFormatterImpl;

public class KantaClientSettings {

    /**
     * The missing property name is appended to this text, so an unset repository gives a message
     * ending in setParticipantRepository.
     */
    private static final String NOT_INITIALIZED_MESSAGE =
            "kanta-connect-android not initialized correctly: call KantaClientSettings.get().set";

    private MetaChannelProvider    metaChannelHandler;
    private ServiceHandler         notificationHandler;
    private TransientMessageHandler      channelHandler;
    private ParticipantProvider    participantRepository;
    private ChannelMessageHandler participantHandler;
    private ConnectHandler         messageHandler;
    private DeviceRegistry         connectionHandler;
    private String                 baseUrl;
    private NoticeFormatter        cacheHandler;


	/**
	 * login calls this first, so settings without a repository fail there with
	 * IllegalStateException.
	 */
	public ParticipantProvider getParticipantRepository() {
        if(participantRepository == null) {
            throw new IllegalStateException(NOT_INITIALIZED_MESSAGE + "ParticipantRepository");
        }
        return participantRepository;
    }
    public void setParticipantRepository(ParticipantProvider participantRepository) {
        this.participantRepository = participantRepository;
    }
     public TransientMessageHandler getChannelHandler() {
        if(channelHandler == null) {
            throw new IllegalStateException(NOT_INITIALIZED_MESSAGE + "ChannelHandler");
        }
        return channelHandler;
    }
	/**
	 * Unlike the checked getters, this returns null when nothing was set.
	 */
	public ChannelMessageHandler getParticipantHandler() {
        return participantHandler;
    }
    public MetaChannelProvider getMetaChannelHandler() {
        if(metaChannelHandler == null) {
            throw new IllegalStateException(NOT_INITIALIZED_MESSAGE + "MetaChannelHandler");
        }
        return metaChannelHandler;
    }
    public void setMetaChannelHandler(MetaChannelProvider metaChannelHandler) {
        this.metaChannelHandler = metaChannelHandler;
    }
    public void setChannelHandler(TransientMessageHandler channelHandler) {
        this.channelHandler = channelHandler;
    }
    public void setParticipantHandler(ChannelMessageHandler participantHandler) {
        this.participantHandler = participantHandler;
    }
    public ConnectHandler getMessageHandler() {
		return messageHandler;
	}
	public void setMessageHandler(ConnectHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public DeviceRegistry getConnectionHandler() {
		return connectionHandler;
	}
	public void setConnectionHandler(DeviceRegistry connectionHandler) {
		this.connectionHandler = connectionHandler;
	}
    public String getBaseUrl() {
        return baseUrl;
    }
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
	public ServiceHandler getNotificationHandler() {
		return notificationHandler;
	}
	public void setNotificationHandler(ServiceHandler notificationHandler) {
		this.notificationHandler = notificationHandler;
	}
	/**
	 * Defaults to a NoticeFormatterImpl when none was set and keeps that instance, so later calls
	 * return the same object.
	 */
	public NoticeFormatter getCacheHandler() {
        if(cacheHandler == null) {
            cacheHandler = new NoticeFormatterImpl();
        }
        return cacheHandler;
	}
	public void setCacheHandler(NoticeFormatter cacheHandler) {
		this.cacheHandler = cacheHandler;
	}

}
