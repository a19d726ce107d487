/*
 * Extends ContactAdapter with rows that can be added or removed at run time, and marks which rows
 * were present at the start.
 */
package nl.cyradex.kanta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

public class EditableParticipantAdapter extends ContactAdapter {

    /**
     * Copy of the starting participants. Later adds and removes go to helper only, so this list
     * keeps its starting contents.
     */
    private ArrayList<Participant> participants = new ArrayList<>();

    public EditableParticipantAdapter(Context context, ArrayList<Participant> participants, ContactListener listener, boolean headersEnabled, boolean showDividersBetweenRows) {
        super(context, participants, listener, headersEnabled, showDividersBetweenRows, null);
        this.participants.addAll(participants);
    }

    /**
     * Each change calls notifyDataSetChanged, so every row is rebound.
     */
    public void addParticipant(Participant participant) {
        helper.put(participant);
        notifyDataSetChanged();
    }

    public void removeParticipant(Participant participant) {
        helper.remove(participant);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParticipantViewHolder viewHolder = (ParticipantViewHolder) holder;
        Participant p = getParticipant(position);
        // Starting participants hide the cross view and added ones show it. This is set on every
        // bind because holders are recycled, and before super binds the rest of the row.
        viewHolder.getCrossView().setVisibility(participants.contains(p) ? View.GONE : View.VISIBLE);
        super.onBindViewHolder(viewHolder, position);
    }
}
