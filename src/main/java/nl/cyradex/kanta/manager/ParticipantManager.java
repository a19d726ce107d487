/*
 * Stores and looks up chat participants in the local ORMLite database, using one DAO each for
 * participants, participant-channel links, keys and images. Almost every method catches SQL
 * errors, logs them and returns null, 0 or an empty result instead of throwing; participantExists
 * is the one exception. The current user's id is cached in the singleton once a row flagged
 * isCurrentUser is found. A photo update writes the images row, then the participant, then touches
 * each of the participant's channels. Remote lookups go through ConnectService and then read the
 * local row back, and pending lookups can register callbacks keyed by participant id that
 * notifyObservers drains.
 */
package nl.cyradex.kanta.manager;

import android.graphics.Bitmap;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.services.callbacks.ParticipantCallback;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.ParticipantImages;
import nl.cyradex.kanta.model.ParticipantKeys;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.ConnectService;

public class ParticipantManager
{

	/**
	 * Created lazily by getInstance; the first call runs the constructor, which already queries
	 * the database for the current user.
	 */
	private static ParticipantManager instance;
	// Map used to store instances of observers which have GET method calls for participants out on the web
	private Map<UUID, ArrayList<ParticipantCallback>> observers = new HashMap<UUID, ArrayList<ParticipantCallback>>();
	private String tag = "KANTA " + getClass().getSimpleName();
	/**
	 * Each DAO is fetched once from the shared DatabaseHelper when the singleton is built.
	 */
	private Dao<Participant, UUID> participantDao = DatabaseHelper.getInstance().getParticipantDao();
	private Dao<ParticipantChannel, Long> participantChannelDao = DatabaseHelper.getInstance().getParticipantChannelDao();
	private Dao<ParticipantKeys, String> participantKeysDao = DatabaseHelper.getInstance().getParticipantKeysDao();
	private Dao<ParticipantImages, String> participantImagesDao = DatabaseHelper.getInstance().getParticipantImagesDao();
	/**
	 * Stays null until some participant row has isCurrentUser set; filled by the constructor or by
	 * a later getCurrentUser call.
	 */
	private UUID currentUserId;

	private ParticipantManager()
	{
		Participant participant = getCurrentUser();
		if (participant != null)
		{
			currentUserId = participant.getParticipantId();
		}
	}

	public static ParticipantManager getInstance()
	{
		if (instance == null)
		{
			instance = new ParticipantManager();
		}
		return instance;
	}

	public UUID getCurrentUserId()
	{
		return currentUserId;
	}

	/**
	 * Returns the first row with isCurrentUser true, or null if there is none or the query fails.
	 */
	public Participant getCurrentUser()
	{
		Participant currentUser = null;
		try
		{
			QueryBuilder<Participant, UUID> qb = participantDao.queryBuilder();
			qb.where().eq("isCurrentUser", true);
			currentUser = qb.queryForFirst();

			if (currentUser != null)
			{
				// ORMLite foreign fields normally hold only the id, so the keys are refreshed to
				// load the full ParticipantKeys row.
				participantKeysDao.refresh(currentUser.getParticipantKeys());
				// The cache is only written while it is still null, so the first current user
				// found stays cached.
				if (getCurrentUserId() == null)
				{
					currentUserId = currentUser.getParticipantId();
				}
			}
		} catch (SQLException e)
		{
			ErrorLogger.logError("KANTA-CONNECT", "Error querying current user", e);
			currentUser = null;
		}

		return currentUser;
	}

	/**
	 * Looks the images row up by the cached currentUserId, which is stored in the _id column;
	 * returns null when no row matches or on an SQL error.
	 */
	public ParticipantImages getCurrentUserImages()
	{
		ParticipantImages images = null;
		try
		{
			QueryBuilder<ParticipantImages, String> qb = participantImagesDao.queryBuilder();
			qb.where().eq("_id", currentUserId);
			images = qb.queryForFirst();
		}
		catch (SQLException e)
		{
			ErrorLogger.logError("KANTA-CONNECT", "Error querying current user", e);
		}

		return images;
	}

	public void refreshParticipant(Participant p)
	{
		try
		{
			participantDao.refresh(p);
		}
		catch (SQLException e)
		{
			ErrorLogger.logError("KANTA-CONNECT", "Error refreshing participant", e);
		}
	}

	/**
	 * Runs a COUNT query on the id instead of loading the row, and passes SQLException on to the
	 * caller.
	 */
	public boolean participantExists(UUID participantId) throws SQLException
	{
		QueryBuilder<Participant, UUID> qb = participantDao.queryBuilder();
		PreparedQuery<Participant> preparedQuery = qb.setCountOf(true).where().idEq(participantId).prepare();
		boolean participantExists = participantDao.countOf(preparedQuery) > 0;
		return participantExists;
	}

	/**
	 * Returns the same object when it was inserted, and null both when the id already exists and
	 * on error, so callers cannot tell these cases apart.
	 */
	public Participant createParticipant(Participant participant)
	{
		try
		{
			if (!participantExists(participant.getParticipantId()))
			{
				participantDao.create(participant);
				return participant;
			}
		} catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error while creating participant", e);
		}
		return null;
	}

	/**
	 * Rows are keyed by the participant id as a string, and the thumbnail is derived from the
	 * photo as PNG. If a row already exists, it is returned unchanged and the given photo is not
	 * written.
	 */
	public ParticipantImages createParticipantImages(UUID participantId, byte[] photo)
	{
		ParticipantImages participantImages = null;
		try
		{
			if (!participantImagesDao.idExists(participantId.toString()))
			{
				participantImages = new ParticipantImages();
				participantImages.setParticipantId(participantId.toString());
				participantImages.setParticipantPhoto(photo);
				participantImages.setParticipantThumbnail(BitmapUtil.toThumbnailPng(photo));
				participantImagesDao.create(participantImages);
			}
			else
			{
				Log.d(tag, "ParticipantImages already exist, returning existing images");
				participantImages = participantImagesDao.queryForId(participantId.toString());
			}
		}
		catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error while creating participant Images", e);
			participantImages = null;
		}

		return participantImages;
	}


	/**
	 * Lists other contacts sorted by first name, then family name. It skips the current user and
	 * removed or blocked rows, and keeps only the NORMAL and LOCAL_ADDRESSBOOK_PARTICIPANT types.
	 * Returns null if preparing fails.
	 */
	public PreparedQuery<Participant> createNormalParticipantsQuery()
	{
		PreparedQuery<Participant> preparedQuery = null;
		try
		{
			QueryBuilder<Participant, UUID> qb = participantDao.queryBuilder();
			qb.orderBy("firstName", true);
			qb.orderBy("familyName", true);
			qb.where().eq("isCurrentUser", false).and().eq("isRemoved", false).and().eq("isBlocked", false).and()
					.in("participantType", ParticipantType.NORMAL, ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT);

			preparedQuery = qb.prepare();
		} catch (SQLException e)
		{
			ErrorLogger.logError(this.getClass().getName(), "Error creating PreparedQuery for channel", e);
		}
		return preparedQuery;
	}

	/**
	 * Runs the query from createNormalParticipantsQuery; any exception, including one caused by
	 * that query being null, makes this return null.
	 */
	public List<Participant> getAllParticipants()
	{
		List<Participant> participants = null;
		try
		{
			participants = participantDao.query(createNormalParticipantsQuery());

		} catch (Exception e)
		{
			ErrorLogger.logError("KANTA-CONNECT", "Exception while getting all participants", e);
		}

		return participants;
	}

	/**
	 * Applies the same current, removed and blocked filters for all types. Only the _id column is
	 * selected, so each returned object has just its id filled in. Returns an empty list on error.
	 */
	public List<Participant> getActiveParticipants()
	{
		// get all active participants
		List<Participant> participants = new ArrayList<>();
		try
		{
			QueryBuilder<Participant, UUID> qb = participantDao.queryBuilder();
			qb.where().eq("isCurrentUser", false).and()
					.eq("isRemoved", false).and()
					.eq("isBlocked", false);
			qb.selectColumns("_id");
			participants = qb.query();

		} catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error fetching all active participants", e);
		}
		return participants;
	}

	private PreparedQuery<Participant> buildFilteredQuery(ParticipantType... participantTypes)
	{
		PreparedQuery<Participant> preparedQuery = null;
		try
		{
			QueryBuilder<Participant, UUID> qb = participantDao.queryBuilder();
			// Builds a COUNT query, so it can only be used with countOf. The cast passes the
			// varargs array as the IN list; for example, (NORMAL) counts non-removed, non-blocked
			// NORMAL participants other than the current user.
			qb.where().eq("isCurrentUser", false)
					.and().eq("isRemoved", false)
					.and().eq("isBlocked", false)
					.and().in("participantType", (Object[]) participantTypes);
			qb.setCountOf(true);
			preparedQuery = qb.prepare();
		}
		catch (SQLException e)
		{
			ErrorLogger.logError(this.getClass().getName(), "Error creating PreparedQuery", e);
		}
		return preparedQuery;
	}

	/**
	 * Returns 0 on any exception, which makes hasParticipants report false.
	 */
	private long countParticipants(ParticipantType... participantTypes)
	{
		long participants = 0;
		try
		{
			participants = participantDao.countOf(buildFilteredQuery(participantTypes));
		} catch (Exception e)
		{
			ErrorLogger.logError("KANTA-CONNECT", "Exception while getting all participants", e);
		}
		return participants;
	}

	public boolean hasParticipants(ParticipantType... participantTypes)
	{
		return countParticipants(participantTypes) > 0;
	}

	/**
	 * Loads the participant by id and refreshes it from the database before returning it.
	 */
	public Participant getParticipant(UUID participantId)
	{
		Participant participant = null;

		try
		{
			participant = participantDao.queryForId(participantId);
			refreshParticipant(participant);
		} catch (SQLException e)
		{
			ErrorLogger.logError(this.getClass().getName(), "Error retrieving participant", e);
		}
		return participant;
	}

	public ParticipantImages getParticipantImages(UUID participantId)
	{
		ParticipantImages participantImages = null;
		try
		{
			participantImages = participantImagesDao.queryForId(participantId.toString());
		}
		catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error retrieving participants images: " + e.getMessage(), e);

		}
		return participantImages;
	}

	public byte[] getParticipantPhoto(UUID participantId)
	{
		return DatabaseHelper.getInstance().getParticipantPhoto(participantId);
	}

	public byte[] getParticipantThumbnail(UUID participantId)
	{
		return DatabaseHelper.getInstance().getParticipantThumbnail(participantId);
	}

	/**
	 * Matches by id, limited to the two normal types and excluding the current user; unlike the
	 * list query, removed and blocked rows are not filtered. Returns null when nothing matches.
	 */
	public Participant getNormalParticipant(UUID participantId)
	{
		Participant p = null;
		try
		{
			QueryBuilder<Participant, UUID> qb = participantDao.queryBuilder();
			qb.where().idEq(participantId).and()
					.in("participantType", ParticipantType.NORMAL, ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT).and()
					.eq("isCurrentUser", false);
			p = participantDao.queryForFirst(qb.prepare());

		} catch (SQLException e)
		{
			ErrorLogger.logError(this.getClass().getName(), "Error retrieving participant", e);
		}
		return p;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has that id or the update fails;
	 * updateParticipantPhoto relies on that 0.
	 */
	public int updateParticipant(Participant p)
	{
		int updated = 0;
		try
		{
			updated = participantDao.update(p);
		} catch (SQLException e)
		{
			ErrorLogger.logError(this.getClass().getName(), "Error updating participant", e);
		}
		return updated;
	}

	public int updateParticipantImages(ParticipantImages images)
	{
		int updated = 0;
		try
		{
			updated = participantImagesDao.update(images);
		}
		catch (SQLException e)
		{
			ErrorLogger.logError(this.getClass().getName(), "Error updating participant images", e);
		}
		return updated;
	}

	public void deleteParticipant(Participant participant)
	{
		try
		{
			participantDao.delete(participant);
		} catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error while deleting participant", e);
		}
	}


	/**
	 * Encodes the bitmap and stamps it with the current time, so it passes the newer-date check in
	 * updateParticipantPhoto unless the stored date lies in the future.
	 */
	public void updateCurrentUserPhoto(Bitmap photo)
	{
		Participant currentUser = getCurrentUser();
		byte[] pngBytes = BitmapUtil.toJpegBytes(photo);
		updateParticipantPhoto(pngBytes, currentUser, new Date());
	}

	/**
	 * Applies the photo only when there is no stored date or the stored date is strictly older;
	 * for example, stored 1000 ms and incoming 2000 ms is applied, while incoming 1000 ms is
	 * skipped.
	 */
	public void updateParticipantPhoto(byte[] photo, Participant sender, Date userInfoUpdateDate)
	{
		if (sender.getUserInfoUpdateDate() == null
				|| sender.getUserInfoUpdateDate().getTime() < userInfoUpdateDate.getTime())
		{
			// update sender participant photo
			ParticipantImages participantImages = new ParticipantImages();
			participantImages.setParticipantId(sender.getParticipantId().toString());
			participantImages.setParticipantPhoto(photo);
			participantImages.setParticipantThumbnail(BitmapUtil.toThumbnailPng(photo));
			// Update first and create when no row was changed, giving an insert-or-replace on the
			// images row.
			if (updateParticipantImages(participantImages) == 0)
			{
				createParticipantImages(sender.getParticipantId(), photo);
			}
			sender.setParticipantImages(participantImages);
			sender.setUserInfoUpdateDate(userInfoUpdateDate);
			updateParticipant(sender);

			// update sender photo in all channels the participant participates in
			// so user photo in channel list will also be updated.
			for (ParticipantChannel p : sender.getChannels())
			{
				// Each channel the sender belongs to is saved again through ChannelManager, so the
				// channel list shows the new photo.
				Channel channel = p.getChannel();
				ChannelManager.getInstance().updateChannel(channel);
			}
		}
	}

	/**
	 * A LOCAL_ADDRESSBOOK_PARTICIPANT is moved to ADDRESSBOOK_PARTICIPANT instead; the block flag
	 * is ignored and the server is not told. Any other participant gets the flag and a server
	 * call. Both paths persist the participant.
	 */
	public void setParticipantBlocked(UUID senderId, boolean block)
	{
		Participant sender = getInstance().getParticipant(senderId);
		if (sender.getParticipantType() == ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT)
		{
			sender.setParticipantType(ParticipantType.ADDRESSBOOK_PARTICIPANT);
		}
		else
		{
			sender.setIsBlocked(block);
			ConnectService.getInstance().blockParticipant(sender.getParticipantId(), block);
		}
		updateParticipant(sender);
	}


	public void createParticipantChannel(ParticipantChannel participantChannel)
	{
		try
		{
			participantChannelDao.create(participantChannel);
		} catch (SQLException e)
		{
			ErrorLogger.logError(this.getClass().getName(), "Error creating participantChannel", e);
		}
	}


	/**
	 * Asks the server for the participant and returns null if that call throws KantaException;
	 * otherwise it returns whatever the local lookup finds afterwards.
	 */
	public Participant fetchParticipant(UUID participantId)
	{
		Participant participant = null;
		Log.d(tag, "retrieving participant: " + participantId);
		try
		{
			ConnectService.getInstance().retrieveParticipant(participantId);

		}
		catch (KantaException e)
		{
			ErrorLogger.logError(tag, "Error retrieving participant", e);
			return null;
		}

		participant = getParticipant(participantId);

		return participant;
	}


	/**
	 * Add observer which registers itself if it has an ongoing webcall to request a participants information.
	 *
	 * @param observer the instance of observer that wants notification
	 */
	public void registerObserver(ParticipantCallback observer)
	{
		// Observers are grouped by the participant id they wait for, kept in arrival order and
		// added even if already present.
		ArrayList<ParticipantCallback> callBackList = observers.get(observer.getParticipantId());
		if (callBackList == null)
		{
			callBackList = new ArrayList<ParticipantCallback>();
			observers.put(observer.getParticipantId(), callBackList);
		}
		callBackList.add(observer);
	}

	/**
	 * Remove all observers from map which requested a certain participant
	 *
	 * @param participant The participant which was requested and will be used as parameter in the callBack
	 */
	public void notifyObservers(Participant participant)
	{
		ArrayList<ParticipantCallback> callBackList = observers.get(participant.getParticipantId());
		if (callBackList != null)
		{
			// Each observer is removed through the iterator before it is called, so it is notified
			// once without a ConcurrentModificationException; the emptied list stays in the map.
			Iterator<ParticipantCallback> iterator = callBackList.iterator();
			while (iterator.hasNext())
			{
				ParticipantCallback observer = iterator.next();
				iterator.remove();
				observer.handleParticipant(participant.asTransientParticipant());
			}
		}
	}


	/**
	 * Changes the type on the given object and persists it with updateParticipant.
	 */
	public void changeParticipantType(Participant participant, ParticipantType newType)
	{
		Log.d(tag, "changing participantType from: " + participant.getParticipantType().toString() + " to: " + newType.toString());
		participant.setParticipantType(newType);
		updateParticipant(participant);
	}

	/**
	 * Reads the current user again, sets its meta channel and saves it directly through the DAO.
	 */
	public void updateCurrentUserChannel(Channel updatedChannel)
	{
		Participant currentUser = getCurrentUser();
		currentUser.setMetaChannel(updatedChannel);
		try
		{
			participantDao.update(currentUser);
		} catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error saving currentUser", e);
		}
	}
}
