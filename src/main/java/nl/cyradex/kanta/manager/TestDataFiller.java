/*
 * Fills the database with demo data: three participants, of which only the first is the current
 * user, and then three channels. Each channel is linked to every participant row in the table and
 * gets 100 text messages, each from a randomly chosen participant. Each create is a separate
 * insert, so a failure midway leaves the rows already written.
 */
package nl.cyradex.kanta.manager;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.TextMessage;

public class TestDataFiller
{
	private Dao<Channel, UUID> channelDao;
	private Dao<Message, UUID> messageDao;
	private Dao<Participant, UUID> participantDao;
	private Dao<ParticipantChannel, Long> participantChannelDao;

	public TestDataFiller()
	{
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		//Test Data
		channelDao = databaseHelper.getChannelDao();
		messageDao = databaseHelper.getMessageDao();
		participantDao = databaseHelper.getParticipantDao();
		participantChannelDao = databaseHelper.getParticipantChannelDao();
	}

	/**
	 * Throws on the first SQL error; rows inserted before the error remain.
	 */
	public void fillTestData() throws SQLException
	{
		Log.d(getClass().getName(), "Start filling test data");
		// eerst de participants
		for (int i = 0; i < 3; i++)
		{
			Participant participant = new Participant();
			participant.setParticipantId(UUID.randomUUID());
			participant.setFirstName("Kanta " + i);
			participant.setFamilyName("Gebruiker");
			participant.setRemoved(false);
			// Only i == 0 becomes the current user.
			participant.setCurrentUser(i == 0 ? true : false);
			participantDao.create(participant);
		}

		// maak 3 kanalen
		for (int i = 0; i < 3; i++)
		{
			Channel channel = new Channel();
			channel.setChannelId(UUID.randomUUID());
			channel.setVisible(true);
			channel.setRemoved(false);

			// voeg alle participants toe
			for (Participant participant : participantDao.queryForAll())
			{
				// Links every participant row in the table, not only the three just created.
				ParticipantChannel participantChannel = new ParticipantChannel(participant, channel);
				participantChannelDao.create(participantChannel);

				channel.getParticipants().add(participantChannel);
				participant.getChannels().add(participantChannel);
			}

			for (int j = 0; j < 100; j++)
			{
				// voeg 100 messages toe
				TextMessage message = new TextMessage();
				message.setTextMessage("Kanta de gekste");
				message.setDate(new Date());
				message.setMessageId(UUID.randomUUID());
				message.setReceivedFromServer(true);
				message.setChannel(channel);
				// kies een random participant als participant
				Random randomGenerator = new Random();
				int index = randomGenerator.nextInt(3);
				message.setParticipant(participantDao.queryForAll().get(index));
				// Overwritten for each message, so after the loop it holds the date of the 100th
				// message.
				channel.setLastMessageDate(message.getDate());
				messageDao.create(message);
			}

			// The channel row is inserted only after its link rows and messages have been created
			// with it.
			channelDao.create(channel);
		}
		Log.d(getClass().getName(), "Finished filling test data");
	}
}
