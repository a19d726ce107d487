/*
 * Drives the address-book service exchange over a KantaClient: it opens query channels to service
 * participants, sends voucher messages, and matches incoming service messages to pending handlers
 * kept in a map keyed by message id. Each pending handler is paired with a timer task scheduled 20
 * seconds out. onServiceMessage removes the handler for the incoming message id and hands the
 * message to it, so each registered handler answers at most once. Results and failures go to the
 * ServiceHandler given at construction through handleServiceScanned, updateServiceState,
 * deactivateService and onServiceError, and onParticipantUpdated drops a pending handler so that a
 * later reply for that id finds nothing.
 */
package nl.cyradex.kanta.services.addressbook;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.callback.Action;
import nl.cyradex.kanta.callback.timeout.ServiceMessageContext;
import nl.cyradex.kanta.callback.timeout.ServiceMessageTimeoutTask;
import nl.cyradex.kanta.callback.timeout.TimedMessageHandler;
import nl.cyradex.kanta.connect.ServiceHandler;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.manager.ServerCallback;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.service.FailedServiceRequestMessageBody;
import nl.cyradex.kanta.model.json.service.HtmlInfoMessageBody;
import nl.cyradex.kanta.model.json.service.ServiceMessage;
import nl.cyradex.kanta.model.json.service.ServicePropertiesMessageBody;
import nl.cyradex.kanta.model.json.service.VoucherMessagebody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.model.kantaconnect.TransientService;
import nl.cyradex.kanta.model.service.ServiceHook;
import nl.cyradex.kanta.util.AppLogger;

public class AddressBookService implements ServerCallback
{

    /**
     * 20 * 1000 ms is 20 seconds, applied to every wait scheduled by scheduleTimeout.
     */
    private final long timeoutMillis = 20 * 1000;
    /**
     * One Timer per service instance runs all timeout tasks on its own background thread.
     */
    private Timer timer = new Timer();
    /**
     * Pending response handlers, keyed by the message id the reply is expected to carry; entries
     * leave the map when a reply arrives or through onParticipantUpdated.
     */
    private Map<UUID, TimedMessageHandler> callbacks = new HashMap<UUID, TimedMessageHandler>();

    private KantaClient connection;
    private ServiceHandler errorListener;

    public AddressBookService(KantaClient connection, ServiceHandler errorListener)
    {
        this.connection = connection;
        this.errorListener = errorListener;
    }

    /**
     * Builds a service from the stored participant and opens a QUERY channel between it and the
     * current participant. A blocked participant gets locally built properties once the channel is
     * ready; otherwise the code waits for the service to send its own properties, keyed by the new
     * channel id. Any KantaException from the lookup or from channel creation goes to
     * onServiceError for that participant.
     */
    @Override
    public void onBlockChanged(final UUID participantId, boolean blocked)
    {
        try
        {
            final TransientService service = createTransientService(participantId);
            final UUID queryChannelId = connection.createChannel(new UUID[]{ participantId, connection.getCurrentParticipantId() }, false, ChannelType.QUERY.getValue(), null);
            service.setQueryChannelId(queryChannelId);
            if (blocked)
            {
                sendServiceProperties(queryChannelId, service);
            }
            else
            {
                awaitServiceProperties(queryChannelId, service);
            }
        }
        catch (KantaException e)
        {
            errorListener.onServiceError(participantId, e);
        }
    }

    /**
     * Registers an action on the query channel instead of sending anything; when the action
     * completes, a fixed properties body with one contact-search hook and an empty property list
     * is applied as if the service had sent it.
     */
    private void sendServiceProperties(final UUID queryChannelId, final TransientService service)
    {
        Action action = new Action()
        {
            @Override
            public void onComplete()
            {
                ServicePropertiesMessageBody servicePropertiesMessageBody = new ServicePropertiesMessageBody();
                ServiceHook serviceHook = new ServiceHook();
                serviceHook.setServiceFlag(ServiceFlag.CONTACT_SEARCH);
                serviceHook.setName("Contacten zoeken");
                ArrayList<ServiceHook> hooks = new ArrayList<ServiceHook>();
                hooks.add(serviceHook);
                servicePropertiesMessageBody.setHooks(hooks);
                servicePropertiesMessageBody.setProperties(new ArrayList<>());
                servicePropertiesMessageBody.setServiceIdentifier("kanta-adresboek");
                applyServiceProperties(servicePropertiesMessageBody, queryChannelId, service);
            }
        };
        connection.getCallbacks().register(action, queryChannelId);
    }

    @Override
    public boolean onServiceMessage(ServiceMessage serviceMessage, UUID senderId)
    {
        // Returns true only when a handler was pending for the message id; remove both fetches and
        // clears the entry, so a duplicate reply with the same id returns false.
        TimedMessageHandler handler = callbacks.remove(serviceMessage.getMessageId());
        if (handler != null)
        {
            AppLogger.info("ServiceMessageCallback registered for : " + serviceMessage.getMessageId().toString());
            handler.handleResponse(serviceMessage, senderId);
            return true;
        }
        AppLogger.info("No ServiceMessageCallback registered for : " + serviceMessage.getMessageId().toString());
        return false;
    }

    @Override
    public void onParticipantUpdated(UUID messageId)
    {
        AppLogger.info("Removing service message callback for messageId: " + messageId.toString());
        callbacks.remove(messageId);
    }

    @Override
    public void onError(UUID senderId, KantaException e)
    {
        errorListener.onServiceError(senderId, e);
    }

    private void awaitServiceProperties(final UUID messageId, final TransientService service)
    {
        AppLogger.info("Adding servicePropertiesCallback For id:" + messageId.toString());
        // The handler is keyed by the query channel id passed in as messageId, so the properties
        // reply must carry that id; its timeout is scheduled at once, before any reply can arrive.
        TimedMessageHandler handler = new TimedMessageHandler(scheduleTimeout("Did not receive serviceProperties on time", messageId, service.getServiceId()))
        {

            @Override
            public void onResponse(ServiceMessage message, UUID senderId)
            {
                // The reply for this id is expected to be a properties body, so it is cast
                // directly.
                ServicePropertiesMessageBody servicePropertiesMessage = (ServicePropertiesMessageBody) message;
                applyServiceProperties(servicePropertiesMessage, messageId, service);
            }
        };
        callbacks.put(messageId, handler);
    }

    /**
     * Copies hooks, properties, description and identifier onto the service, sets the query
     * channel again for the locally built path, then reports the completed service.
     */
    private void applyServiceProperties(ServicePropertiesMessageBody servicePropertiesMessage, UUID queryChannelId, TransientService service)
    {
        AppLogger.debug("Received servicePropertiesMessage");
        service.setQueryChannelId(queryChannelId);
        service.setHooks(servicePropertiesMessage.getHooks());
        service.setProperties(servicePropertiesMessage.getProperties());
        service.setServiceDescription(servicePropertiesMessage.getDescription());
        service.setServiceIdentifier(servicePropertiesMessage.getServiceIdentifier());
        errorListener.handleServiceScanned(service);
    }

    @Override
    public void onChannelMessage(UUID serviceId, String voucher, TransientChannel channel, TransientParticipant participant)
    {
        // Two separate random ids: messageId identifies the transport message and keys the reply
        // handler, while the body gets its own id.
        UUID messageId = UUID.randomUUID();
        VoucherMessagebody messageBody = new VoucherMessagebody();
        messageBody.setMessageId(UUID.randomUUID());
        messageBody.setVoucherId(voucher);
        TransientMessage transientMessage = new TransientMessage();
        transientMessage.setConstructionTime(new Date());
        transientMessage.setMessageId(messageId);
        transientMessage.setContentType(MessageType.VOUCHER_MESSAGE.getIdentifier());
        try
        {
            transientMessage.setContent(JsonUtil.toJsonBytes(messageBody));
            // The handler is registered before sending, so a reply that arrives right after the
            // send already finds it in the map.
            awaitHtmlInfo(messageId, serviceId);
            connection.sendChannelMessage(transientMessage, channel, participant);
        } 
        catch (JsonProcessingException e)
        {
            // Only a serialization failure is caught here; it is reported as a service error for
            // the target service, and because serialization runs first, no handler or timeout has
            // been registered and nothing is sent.
            errorListener.onServiceError(serviceId, new KantaException(e.getMessage()));
        }
    }

    private void awaitHtmlInfo(final UUID messageId, final UUID serviceId)
    {
        TimedMessageHandler handler = new TimedMessageHandler(scheduleTimeout("Did not receive htmlInfoMessage on time", messageId, serviceId))
        {

            @Override
            public void onResponse(ServiceMessage message, UUID senderId)
            {
               handleHtmlOrError(message, senderId);
            }
        };
        callbacks.put(messageId, handler);
    }

    private void handleHtmlOrError(ServiceMessage message, UUID senderId)
    {
        // An HTML info reply updates the service state with its HTML; any other reply type is
        // treated as a failed request and deactivates the sender with its error message.
        if (message.getMessageType() == MessageType.HTMLINFO_MESSAGE)
        {
            errorListener.updateServiceState(senderId, ((HtmlInfoMessageBody) message).getHtml());
        }
        else
        {
            errorListener.deactivateService(senderId, ((FailedServiceRequestMessageBody) message).getErrorMessage());
        }
    }

    /**
     * Schedules a single-run timeout task 20 seconds out that carries the message text, the ids
     * and this service as context, and returns the task for the handler to hold.
     */
    private TimerTask scheduleTimeout(String message, UUID messageId, UUID senderId)
    {
        ServiceMessageContext context = new ServiceMessageContext(message, messageId, senderId, this);
        ServiceMessageTimeoutTask timeoutTask = new ServiceMessageTimeoutTask(context);
        timer.schedule(timeoutTask, timeoutMillis);
        return timeoutTask;
    }

    /**
     * Wraps the stored participant record in a new TransientService; service details are filled in
     * later by applyServiceProperties.
     */
    private TransientService createTransientService(UUID participantId) throws KantaException
    {
        TransientParticipant storedParticipant = connection.getStoredParticipant(participantId);
        TransientService transientService = new TransientService();
        transientService.setTransientParticipant(storedParticipant);
        return transientService;
    }
}
