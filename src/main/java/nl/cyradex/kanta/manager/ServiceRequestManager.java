/*
 * Sends request messages to a contact-search service over its query channel and routes replies
 * back to AddressBookCallbacks. Each request gets a fresh message id, and its callback is stored
 * under that id before sending; handleResponse or handleFailedResponse later parse a reply, remove
 * the callback with the matching id and call it once. Request bodies become JSON and are sent as
 * TransientMessages through the connect service; replies are parsed into the AddressBookMessage
 * type chosen by MessageType. It is a lazily built singleton, so all callers share one callback
 * map.
 */
package nl.cyradex.kanta.manager;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import nl.cyradex.androidformulieren.form.ProfileFormAnswer;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Location;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.ServiceParticipantFlag;
import nl.cyradex.kanta.model.json.MessageBody;
import nl.cyradex.kanta.model.json.service.FailedServiceRequestMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.BusinesscardRequestMessageBody;
import nl.cyradex.kanta.model.messages.BusinesscardResultMessage;
import nl.cyradex.kanta.model.messages.ProfileFormMessage;
import nl.cyradex.kanta.model.messages.ProfileRequestMessageBody;
import nl.cyradex.kanta.model.messages.ProfileUpdateMessageBody;
import nl.cyradex.kanta.model.messages.ProfileUpdateResultMessage;
import nl.cyradex.kanta.model.messages.SearchUserQueryMessageBody;
import nl.cyradex.kanta.model.messages.SearchUsersResultMessage;
import nl.cyradex.kanta.model.messages.StatusLocationUpdateMessage;
import nl.cyradex.kanta.model.messages.StatusType;
import nl.cyradex.kanta.util.ConnectServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestManager {

    private static ServiceRequestManager instance = null;
    /**
     * Field initializers run on the first getInstance call, so DatabaseHelper must be ready then.
     */
    private Dao<Participant, UUID> participantDao = DatabaseHelper.getInstance().getParticipantDao();
    private Dao<ServiceParticipantFlag, Long> serviceParticipantFlagDao = DatabaseHelper.getInstance().getServiceParticipantFlagDao();
    private String logTag = "KANTA " + getClass().getSimpleName();
    /**
     * Pending requests keyed by message id; an entry leaves when its reply or failure arrives,
     * when sending throws, or when clearCallbacks runs.
     */
    private HashMap<UUID, AddressBookCallback> callbacks = new HashMap<UUID, AddressBookCallback>();

    public static ServiceRequestManager getInstance() {
        if (instance == null) {
            instance = new ServiceRequestManager();
        }

        return instance;
    }

    public boolean hasContactService() {
        return this.getContactService() != null;
    }

    public KantaService getContactService() {
        // Only CONTACT_SEARCH is asked for; with several such services the list order decides
        // which one is used, and an empty list gives null.
        List<KantaService> services = ServiceManager.getInstance().findServicesByFlags(Collections.singletonList(ServiceFlag.CONTACT_SEARCH));

        return (services.size() > 0) ? services.get(0) : null;
    }

    public void requestBusinessCard(UUID userId, boolean fetchPhoto, AddressBookCallback callback) {

        BusinesscardRequestMessageBody requestMessageBody = new BusinesscardRequestMessageBody();
        requestMessageBody.setUserId(userId);
        requestMessageBody.setFetchPhoto(fetchPhoto);

        // When nothing could be sent, no callback is stored.
        sendMessage(requestMessageBody, MessageType.BUSINESSCARD_REQUEST_MESSAGE, callback);
    }

    public void requestProfile(UUID userId, UUID addressBookId, AddressBookCallback callback) {
        ProfileRequestMessageBody requestMessageBody = new ProfileRequestMessageBody();
        requestMessageBody.setUserId(userId);
        requestMessageBody.setAddressBookId(addressBookId);

        // Goes to the default contact service, like the business card request.
        sendMessage(requestMessageBody, MessageType.PROFILE_REQUEST_MESSAGE, callback);
    }

    /**
     * Returns the request's message id, or null when no contact service with a query channel
     * exists or the request could not be sent.
     */
    public UUID searchUsers(String searchString, AddressBookCallback callback) {
        SearchUserQueryMessageBody searchUsersQueryMessageBody = new SearchUserQueryMessageBody();
        searchUsersQueryMessageBody.setSearchString(searchString);

        return sendMessage(searchUsersQueryMessageBody, MessageType.SEARCH_USERS_QUERY, callback);
    }

    public void updateProfile(List<ProfileFormAnswer> answers, KantaService service, AddressBookCallback callback) {
        ProfileUpdateMessageBody profileUpdateMessageBody = new ProfileUpdateMessageBody();
        // The address book id is the given service's participant id, and the request goes to that
        // service rather than to the default contact service.
        profileUpdateMessageBody.setAddressBookId(service.getParticipantId());
        profileUpdateMessageBody.setProfileFormAnswers(answers);

        sendMessage(profileUpdateMessageBody, MessageType.PROFILE_UPDATE, service, callback);
    }

    //region StatusLocationUpdate
    public void updateStatusLocation(AddressBookCallback callback) {
        StatusType status = StatusManager.getInstance().getStatus();
        Location currentLocation = LocationManager.getInstance().getCurrentLocation();

        // With no current location an empty name is sent; only a missing status stops the update.
        String locationName = "";
        if (currentLocation != null) {
            locationName = currentLocation.getName();
        }

        if (status != null) {

            StatusLocationUpdateMessage statusLocationUpdateMessage = new StatusLocationUpdateMessage();
            statusLocationUpdateMessage.setStatus(status);
            statusLocationUpdateMessage.setLocation(locationName);

            sendMessage(statusLocationUpdateMessage, MessageType.STATUS_LOCATION_UPDATE, callback);
        } else {
            // Nothing is sent, so the callback is never called.
            Log.e(this.logTag, "Status is null");
        }

    }
    //endregion


    private UUID sendMessage(MessageBody messageBody, MessageType messageType, AddressBookCallback callback) {
        // The contact service is looked up anew for each request; a null service makes
        // sendTransientMessage return null without sending.
        return this.sendMessage(messageBody, messageType, this.getContactService(), callback);
    }

    private UUID sendMessage(MessageBody messageBody, MessageType messageType, KantaService service, AddressBookCallback callback) {
        String textMessage = JsonUtil.toJson(messageBody);

        return this.sendTransientMessage(textMessage, messageType, service, callback);
    }

    /**
     * Lets a caller attach a callback to an id obtained elsewhere; an existing entry for that id
     * is replaced.
     */
    public void registerCallback(UUID messageId, AddressBookCallback callback) {
        this.callbacks.put(messageId, callback);
    }

    /**
     * The id is made here so the callback can be stored before any reply arrives. When send throws
     * KantaException the callback is removed and told through handleString. The result is null
     * when the service or its query channel is missing, or when the send failed.
     */
    private UUID sendTransientMessage(String textMessage, MessageType type, KantaService service, AddressBookCallback callback) {

        if (service != null && service.getQueryChannel() != null) {
            Channel channel = service.getQueryChannel();
            Participant loggedUser = ParticipantManager.getInstance().getCurrentUser();

            UUID messageId = UUID.randomUUID();

            TransientMessage message = new TransientMessage();
            message.setConstructionTime(new Date());
            // The type must list at least one content type; only the first one is used.
            message.setContentType(type.getContentTypes().get(0));
            message.setMessageId(messageId);
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            message.setContent(textMessage.getBytes());

            this.callbacks.put(messageId, callback);
            try {
                ConnectServiceProvider.getConnectService().sendMessage(message, channel.asTransientChannel(), loggedUser.asTransientParticipant());
            } catch (KantaException e) {
                ErrorLogger.logError(logTag, "Exception thrown when sending message", e);
                // Removing the entry first means a late reply for this id finds no callback and is
                // dropped.
                this.callbacks.remove(messageId);
                // Told on the main thread after the caller has returned, like a failed reply.
                final String error = e.toString();
                AsyncRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.handleString(error);
                    }
                });
                return null;
            }

            return messageId;
        } else {
            Log.d(logTag, "AddressBook or AddressBook.channel is null");
        }
        return null;
    }

    /**
     * Unlike the channel queries, this returns an empty list, never null, when the query fails.
     */
    public List<UUID> getAllAddressBookIds() {
        List<UUID> result = new ArrayList<UUID>();

        try {
            QueryBuilder<Participant, UUID> participantQueryBuilder = this.participantDao.queryBuilder();
            Where<Participant, UUID> where = participantQueryBuilder.where();
            where.eq("participantType", ParticipantType.SERVICE);
            where.and();
            where.eq("isRemoved", false);
            where.and();
            where.eq("isBlocked", false);

            PreparedQuery<Participant> query = participantQueryBuilder.prepare();

            List<Participant> participants = this.participantDao.query(query);


            for (Participant addressBook : participants) {
                result.add(addressBook.getParticipantId());
            }
        } catch (SQLException e) {
            ErrorLogger.logError(this.logTag, "Error @getAllAddressBookIds() method: " + e.getMessage(), e);
        }

        return result;
    }

    public List<? extends Participant> getContactSearchParticipants(List<UUID> contactSearchServiceIds) {
        // The given ids narrow the CONTACT_SEARCH services to those participants.
        return ServiceManager.getInstance().findServices(Collections.singletonList(ServiceFlag.CONTACT_SEARCH), contactSearchServiceIds);
    }

    public void handleResponse(Message message, MessageType type) {
        // Reply types with no parser come back as null and are ignored.
        AddressBookMessage resultMessage = this.parseResult(message, type);

        if (resultMessage != null) {
            // The callback is removed before it is called, so a second reply with the same id
            // finds nothing and is dropped.
            AddressBookCallback callback = this.callbacks.remove(resultMessage.getMessageId());

            if (callback != null) {
                callback.handleAddressBookMessage(resultMessage);
            }
        }
    }

    public void handleFailedResponse(Message message) {
        // The failed request is matched by the messageId inside the body, not by the id of the
        // carrying Message.
        FailedServiceRequestMessageBody failedMessage = JsonUtil.fromJson(message.getTextMessage(), FailedServiceRequestMessageBody.class);

        if (failedMessage == null) {
            Log.e(this.getClass().getName(), "Error reading failedRequestResponseMessage");
        } else {
            AddressBookCallback callback = this.callbacks.remove(failedMessage.getMessageId());

            if (callback != null) {
                callback.handleString(failedMessage.getErrorMessage());
            }
        }
    }

    private AddressBookMessage parseResult(Message message, MessageType type) {

        AddressBookMessage resultMessage;

        // Every result type except the profile form maps straight to one JSON class; the status
        // update result is read into the same class that was sent as the request.
        switch (type) {
            case BUSINESSCARD_RESULT_MESSAGE:
                resultMessage = JsonUtil.fromJson(message.getTextMessage(), BusinesscardResultMessage.class);
                break;
            case SEARCH_USERS_RESULT:
                resultMessage = JsonUtil.fromJson(message.getTextMessage(), SearchUsersResultMessage.class);
                break;
            case STATUS_LOCATION_UPDATE_RESULT:
                resultMessage = JsonUtil.fromJson(message.getTextMessage(), StatusLocationUpdateMessage.class);
                break;
            case PROFILE_UPDATE_RESULT:
                resultMessage = JsonUtil.fromJson(message.getTextMessage(), ProfileUpdateResultMessage.class);
                break;
            case PROFILE_FORM_MESSAGE:
                resultMessage = this.parseProfileForm(message);
                break;
            default:
                resultMessage = null;
                break;
        }
        return resultMessage;
    }

    public void clearCallbacks() {
        // Pending callbacks are dropped without being called, so their callers never get an
        // answer.
        if (this.callbacks.size() > 0) {
            Log.d(this.logTag, "Removed " + this.callbacks.size() + " addressbookRequestCallback(s).");
            this.callbacks.clear();
        }
    }

    private ProfileFormMessage parseProfileForm(Message message) {
        try {
            ProfileFormMessage profileFormMessage = new ProfileFormMessage();

            // The form stays a raw JSONObject, so org.json is used here instead of JsonUtil.
            // Malformed text or a missing "form" or "messageId" key raises JSONException, which is
            // logged and gives null.
            JSONObject jsonObject = new JSONObject(message.getTextMessage());
            JSONObject form = jsonObject.getJSONObject("form");
            profileFormMessage.setForm(form);

            profileFormMessage.setMessageId(UUID.fromString(jsonObject.getString("messageId")));

            return profileFormMessage;
        } catch (JSONException e) {
            ErrorLogger.logError(this.logTag, "Failed to construct ProfileFormMessage", e);
        }

        return null;
    }
}
