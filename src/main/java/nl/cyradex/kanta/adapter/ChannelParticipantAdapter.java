/*
 * Shows the participants of one channel in a RecyclerView and keeps them current. The constructor
 * loads the channel, seeds the sorted list with its participant entries, and listens for
 * broadcasts named after ParticipantChannel. On a create or update, the base class calls
 * loadEntity, which reads the row from the database and keeps it only if it belongs to this
 * channel. On a delete, deleteEntity removes the row by id. Each bound row shows the name, a
 * thumbnail decoded in the background and a dimmed look for blocked participants, and a tap opens
 * the profile.
 */
package nl.cyradex.kanta.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.activity.channel.ChannelInfoActivity;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.KantaEntity;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.UserBlock;
import nl.cyradex.kanta.tasks.ThumbnailTask;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

public class ChannelParticipantAdapter extends EntityRecyclerAdapter {

    /**
     * Resolved once from the id given to the constructor. loadEntity compares incoming rows
     * against its channel id.
     */
    private Channel channel;
    private String logTag = "KANTA " + getClass().getSimpleName();
    /**
     * Same context as the base class field. It is used for inflation, resources and starting the
     * profile activity.
     */
    private Context context3;


    public ChannelParticipantAdapter(UUID channelId, Context context) {
        super(ParticipantChannel.class, context);
        this.context3 = context;
        channel = ChannelManager.getInstance().getChannelById(channelId);
        // Seeding happens before registerAction, so later broadcasts only change this initial set.
        helper.addAll(channel.getParticipants());
        registerAction(ParticipantChannel.class.getName());

    }


    @Override
    protected KantaEntity loadEntity(String id) {
        try {
            // The broadcast id is the row's numeric key, parsed as a long.
            ParticipantChannel participantChannel = DatabaseHelper.getInstance().getParticipantChannelDao().queryForId(Long.parseLong(id));
            // Rows of other channels fall through to return null, which handleOperation ignores.
            if(participantChannel.getChannel().getChannelId().equals(channel.getChannelId()))
            {
                return  participantChannel;
            }
        } catch (SQLException e) {
            ErrorLogger.logError(logTag, "Error while retrieving participantChannel", e);
        }
        return null;
    }


    @Override
    protected void deleteEntity(String id) {
        // A stub with only the id set; the diff callback's areItemsTheSame matches entries by id alone.
        ParticipantChannel participantChannel = new ParticipantChannel();
        participantChannel.setId(Long.parseLong(id));
        helper.remove(participantChannel);
    }

    @Override
    protected android.support.v7.util.SortedList.Callback createDiffCallback() {
        return new android.support.v7.util.SortedList.Callback<ParticipantChannel>() {
            @Override
            public boolean areContentsTheSame(ParticipantChannel participantChannel, ParticipantChannel participantChannel1) {
                // Always false, so putting an existing entry again reports it as changed and its
                // row is rebound.
                return false;
            }

            @Override
            public boolean areItemsTheSame(ParticipantChannel participantChannel, ParticipantChannel participantChannel1) {
                // Identity is the row id only, which lets deleteEntity remove an entry using a
                // stub.
                return participantChannel != null && participantChannel1 != null && participantChannel.getId() == participantChannel1.getId();
            }

            @Override
            public int compare(ParticipantChannel participantChannel, ParticipantChannel participantChannel1) {
                // Sort order comes from ParticipantChannel.compareTo.
                return compareChannels(participantChannel, participantChannel1);
            }

            public int compareChannels(ParticipantChannel lhs, ParticipantChannel rhs) {
                return lhs.compareTo(rhs);
            }

            // The range callbacks forward to the notify helpers; onMoved passes straight to this
            // adapter's notifyItemMoved.
            @Override
            public void onChanged(int i, int i1) {
                notifyItemsChanged(i, i1);
            }

            @Override
            public void onInserted(int i, int i1) {
                notifyItemsInserted(i, i1);
            }

            @Override
            public void onMoved(int i, int i1) {
                ChannelParticipantAdapter.this.notifyItemMoved(i, i1);

            }

            @Override
            public void onRemoved(int i, int i1) {
                notifyItemsRemoved(i, i1);
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the deletable contact layout, and each holder gets its own listener.
        View view = LayoutInflater.from(context3).inflate(R.layout.contact_deletable_row, parent, false);
        return new ParticipantViewHolder(view, new ContactAdapter.ContactListener() {
            @Override
            public void onParticipantClicked(Participant participant) {

            }

            @Override
            public void createTimeoutTask(String objectId) {

            }

            @Override
            public void onViewRegistered(SwipeCheckableViewHolder viewHolder) {

            }

            @Override
            public boolean isSelected(UUID participantId) {
                return false;
            }

            @Override
            public void onListEmptyChanged() {

            }

            @Override
            public void onParticipantDeleted(Participant participant) {

            }

            // ParticipantViewHolder calls this for a tap on the row, which opens the participant's
            // profile. NEW_TASK is needed because starting an activity from a non-Activity context
            // requires it.
            @Override
            public void onParticipantBound(Participant participant, ParticipantViewHolder holder) {
                Intent intent = new Intent(context3, ProfileActivity.class);
                intent.putExtra("intent.participant.key", participant);
                intent.putExtra("intent.sender.class.key", ChannelInfoActivity.class.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context3.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParticipantViewHolder participantViewHolder = (ParticipantViewHolder) holder;

        // Each position holds a ParticipantChannel, and the row shows the participant inside it.
        Participant participant = ((ParticipantChannel) helper.getAt(position)).getParticipant();
        // The participant is refreshed before it is bound and before its names and picture are
        // read.
        ParticipantManager.getInstance().refreshParticipant(participant);

        participantViewHolder.bind(participant);

        // Example: first name "Ann" and family name "Vos" give "Ann Vos".
        String name = participant.getFirstName() + " " + participant.getFamilyName();
        participantViewHolder.getNameView().setText(name);

        byte[] picture = ParticipantManager.getInstance().getParticipantThumbnail(participant.getParticipantId());

        if (picture != null)
        {
            CircleImageView imageView = participantViewHolder.getPictureView();
            // The view is tagged with the participant id, the same id passed to the task under key
            // 2.
            imageView.setTag(participant.getParticipantId());

            // ThumbnailTask reads its inputs from this map by integer key: 0 the image bytes, 1
            // the target view, 2 the participant id, 3 the size in pixels from the thumbnail_size
            // dimension.
            Map<Integer, Object> params = new HashMap<>();
            params.put(0, picture);
            params.put(1, imageView);
            params.put(2, participant.getParticipantId());
            params.put(3, context3.getResources().getDimensionPixelSize(R.dimen.thumbnail_size));

            // THREAD_POOL_EXECUTOR lets several thumbnails decode in parallel instead of queuing
            // on AsyncTask's serial executor.
            new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            Log.d(logTag, "ContactCursorAdapter :: bindView participantId=" + participant.getParticipantId());

        }

        UserBlock userBlock = participant.getUserBlock();
        // Rows are recycled, so alpha is set both ways. A blocked participant shows at 0.5, and
        // any other row is put back to 1.0 if an earlier bind dimmed it.
        if (userBlock != null && userBlock.isBlocked()) {

            Log.d("KANTA-CONNECT", "Participant has blocked me, set alpha 0.5");
            participantViewHolder.itemView.setAlpha(0.5f);

        } else if (participantViewHolder.itemView.getAlpha() != 1.0) {
            Log.d("KANTA-CONNECT", "Participant hasn't blocked me, but alpha != 1.0, set alpha 1.0");
            participantViewHolder.itemView.setAlpha(1.0f);
        }
    }

}
