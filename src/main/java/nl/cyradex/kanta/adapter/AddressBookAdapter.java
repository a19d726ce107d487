/*
 * Lists address-book participants in an ArrayAdapter and merges local name matches with the
 * results of a remote user search. Filtering starts with getFilter().filter(query), and
 * performFiltering may call search, which sends the query through ServiceRequestManager and keeps
 * the request id. When a reply with that id arrives, onSearchResult queues the new people in
 * pendingResults and filters the last query again. That second pass returns the queued results
 * plus the local matches, and filterPending tells the two passes apart. SearchCallback is told
 * when a search starts and ends, which participants to leave out, and which one was picked.
 */
package nl.cyradex.kanta.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.model.AddressBookParticipant;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.SearchUsersResultMessage;
import nl.cyradex.kanta.model.messages.StatusType;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.view.KantaTextView;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

public class AddressBookAdapter extends ArrayAdapter<Participant> implements ContactAdapter.ContactListener {
    /**
     * False only between a search reply and the filter pass it triggers, so that pass uses the
     * queued results instead of searching again. It also starts false, so the first filter pass
     * after construction does not start a remote search.
     */
    private boolean filterPending = false;
    /**
     * Id of the latest search request. Replies with any other id are ignored, and setting it to
     * null drops any reply still in flight.
     */
    private UUID searchMessageId = null;
    /**
     * Last non-null constraint seen by the filter, reused to filter again when search results
     * arrive.
     */
    private CharSequence lastQuery;


    /**
     * getCurrentParticipants and isAlreadyAdded are called without a null check, so a callback
     * must be set before filtering or searching.
     */
    public interface SearchCallback {

        void onSearchStarted();
        void onSearchFinished();

        ArrayList<Participant> getCurrentParticipants();

        void onParticipantSelected(Participant participant);

        boolean isAlreadyAdded(Participant p);
    }

    /**
     * The list handed to ArrayAdapter, so the clear and addAll in publishResults change it and
     * getView reads what is currently shown.
     */
    private List<Participant> items;
    /**
     * Search results waiting for the next filter pass, which moves them into the output and
     * empties this list.
     */
    private List<Participant> pendingResults;
    /**
     * Copy of the starting items. Every filter pass matches names against this copy, not against
     * what is currently shown.
     */
    private List<Participant> allParticipants;
    private List<Participant> filteredParticipants;
    private Context context;
    private SearchCallback callback;

    public AddressBookAdapter(Context context, SearchCallback callback, int row, List<Participant> items) {
        super(context, row, items);
        this.items = items;
        this.allParticipants = new ArrayList<>(items);
        this.filteredParticipants = new ArrayList<>();
        this.pendingResults = new ArrayList<>();
        this.callback = callback;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.addressbook_contact_row, viewGroup, false);
        }

        Participant participant = items.get(position);
        UUID participantId = participant.getParticipantId();

        // A stored thumbnail takes priority over the participant's own image in bindPicture.
        byte[] pictureData = ParticipantManager.getInstance().getParticipantThumbnail(participantId);

        bindPicture(v, participant, pictureData);

        bindStatus(v, participant);

        v.setOnClickListener(createClickListener(participant));

        return v;
    }

    private void bindPicture(View v, Participant participant, byte[] pictureData) {
        KantaTextView contactNameView = (KantaTextView) v.findViewById(R.id.contact_name);
        contactNameView.setText(participant.getDisplayName());

        CircleImageView picture = (CircleImageView) v.findViewById(R.id.user_picture);

        // Order of sources: the stored thumbnail when it has bytes, then the image carried by an
        // address-book participant, then the default avatar.
        Bitmap thumbnail;
        if (pictureData != null && pictureData.length > 0) {
            thumbnail = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
        } else if (participant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT) {
            byte[] available = participant.getParticipantImages().getParticipantThumbnail();
            thumbnail = BitmapFactory.decodeByteArray(available, 0, available.length);
        } else {
            thumbnail = BitmapUtil.getDefaultAvatar();
        }
        picture.setImageBitmap(thumbnail);
    }

    private void bindStatus(View v, Participant participant) {
        ImageView statusView = (ImageView) v.findViewById(R.id.status_view);
        TextView serviceInformation = (TextView) v.findViewById(R.id.service_information);

        // Both views are set on every bind because rows are recycled. A row used before for an
        // address-book participant would otherwise keep its status and info visible.
        statusView.setVisibility(participant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT ? View.VISIBLE : View.GONE);
        serviceInformation.setVisibility(participant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT ? View.VISIBLE : View.GONE);

        if(participant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT) {
            // UNAVAILABLE shows the unavailable icon, and every other status shows the check icon.
            int status = ((AddressBookParticipant) participant).getStatus() == StatusType.UNAVAILABLE ? R.drawable.status_unavailable_web_alpha : R.drawable.check_round;
            BitmapUtil.setImageResource(context, statusView, status);
            bindLocation((AddressBookParticipant) participant, serviceInformation);
        }
    }

    private View.OnClickListener createClickListener(final Participant participant) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onParticipantSelected(participant);
            }
        };
    }

    private void bindLocation(AddressBookParticipant participant, TextView location) {
        StringBuilder builder = new StringBuilder();
        location.setText("");
        // Example: location "Utrecht" gives "Utrecht | " followed by the tags string. A null or
        // empty location gives the tags string alone.
        if (participant.getLocation() != null && !participant.getLocation().isEmpty()) {
            builder.append(participant.getLocation()).append(" | ");
        }
        location.setText(builder.append(participant.getAddressBookTagsAsString()).toString());
    }

    /**
     * Does nothing without a contact service. With three or more characters it starts a remote
     * search. Shorter input ends any search and clears searchMessageId, so a late reply is
     * discarded.
     */
    public void search(String input) {
        if(ServiceRequestManager.getInstance().hasContactService()) {
            if (input.length() >= 3) {
                callback.onSearchStarted();
                searchMessageId = ServiceRequestManager.getInstance().searchUsers(input, createSearchListener());
            } else {
                callback.onSearchFinished();
                searchMessageId = null;
            }
        }
    }

    private AddressBookCallback createSearchListener() {
        return new AddressBookCallback() {
            @Override
            public void handleAddressBookMessage(AddressBookMessage message) {
                SearchUsersResultMessage resultMessage = (SearchUsersResultMessage)message;
                onSearchResult(resultMessage);
            }

            @Override
            public void handleString(String message) {
                // Errors reported as text are logged and still end the search, so the caller's
                // search state is closed.
                Log.e(getClass().getName(), message);
                callback.onSearchFinished();
            }
        };
    }

    private void onSearchResult(SearchUsersResultMessage resultMessage) {
        UUID received = resultMessage.getMessageId();
        // Replies to a superseded or cancelled search fail this check and are dropped.
        if(received.equals(searchMessageId)) {
            ArrayList<Participant> participants = new ArrayList<>();
            for(AddressBookParticipant p : resultMessage.getResults()) {
                // Participants the callback reports as already added are left out of the queued
                // results.
                if(!callback.isAlreadyAdded(p)) participants.add(p);
            }
            pendingResults.addAll(participants);
            // Clearing filterPending before filtering again makes performFiltering take the else
            // branch. That branch moves pendingResults into the output instead of starting another
            // search.
            filterPending = false;
            getFilter().filter(lastQuery);
            callback.onSearchFinished();
        }
    }

    /**
     * Returned by getFilter. As with any Filter, performFiltering runs on a worker thread and
     * publishResults on the main thread.
     */
    Filter searchFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The display name is the text a chosen result turns into.
            String str = ((Participant) resultValue).getDisplayName();
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn;
            if(constraint != null) {
                lastQuery = constraint;
                filteredParticipants = new ArrayList<>();
                // Example with filterPending true: "ann" starts a search, and this pass returns
                // only local matches. When the reply arrives, the repeat pass for "ann" returns
                // the remote results first, then local names containing "ann" such as "Joanna".
                // Input of one or two characters always takes the else branch.
                if (constraint.length() >= 3 && filterPending) {
                    search(constraint.toString());
                }
                else {
                    filteredParticipants.addAll(pendingResults);
                    pendingResults.clear();
                    if(callback != null)
                        callback.onSearchFinished();
                }
                // Local matches skip people already in the current list and compare display names
                // as case-insensitive substrings.
                ArrayList<Participant> currentParticipants = callback.getCurrentParticipants();
                for (Participant customer : allParticipants) {
                    if (!currentParticipants.contains(customer) && customer.getDisplayName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredParticipants.add(customer);
                    }
                }
                oReturn = new FilterResults();
                oReturn.values = filteredParticipants;
                oReturn.count = filteredParticipants.size();
                // Set after every non-null pass, so the next query of three or more characters
                // searches again.
                filterPending = true;
            } else {
                // A null constraint yields empty results with count 0, which publishResults
                // ignores.
                oReturn = new FilterResults();
            }
            return oReturn;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            ArrayList<Participant> filteredList = (ArrayList<Participant>) results.values;
            // Only non-empty results replace the shown list, so a query with no matches leaves the
            // previous rows in place.
            if(results.count > 0) {
                clear();
                addAll(filteredList);
            }
        }};

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    /**
     * Of the ContactListener methods, only onParticipantBound acts here.
     */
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

    @Override
    public void onParticipantBound(Participant participant, ParticipantViewHolder holder) {
        // A bound participant is forwarded to the search callback as a selection.
        callback.onParticipantSelected(participant);
    }
}
