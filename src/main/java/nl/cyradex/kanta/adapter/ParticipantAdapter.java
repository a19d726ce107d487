package nl.cyradex.kanta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.model.KantaEntity;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.util.EntityCopier;
import nl.cyradex.kanta.view.listeners.ServiceViewHolder;

public class ParticipantAdapter extends ContactAdapter {

    @Override
    protected KantaEntity loadEntity(String id) {
        return findParticipant(id);
    }

    public ParticipantAdapter(Context context2, ArrayList<Participant> participants, ContactListener listener, boolean selectionEnabledPar, boolean showAdService, AddressBookCallback callback){
        super(Participant.class, context2, listener, selectionEnabledPar, showAdService, callback);
        // The helper is filled from this.participants, the value returned by
        // EntityCopier.cloneAll, not from the participants argument.
        this.participants = (ArrayList<? extends Participant>) EntityCopier.cloneAll(participants);
        helper.addAll(this.participants);
    }

    @Override
    protected Participant findParticipant(String participantId) {
        // UUID.fromString throws IllegalArgumentException when the id is not in UUID form.
        return ParticipantManager.getInstance().getParticipant(UUID.fromString(participantId));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context2);
        View view = inflater.inflate(R.layout.kanta_service_row, parent, false);
        return new ServiceViewHolder(view, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so onCreateViewHolder ignores viewType.
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Participant participant = getParticipant(position);
        ServiceViewHolder participantViewHolder = (ServiceViewHolder) holder;

        participantViewHolder.bindService(participant);
        // Alpha is set on both branches because holders are recycled. A dimmed row would otherwise
        // stay at 0.5 when it is reused for an active participant.
        if (participant.getServiceState() == ServiceState.ACTIVE) {
            participantViewHolder.itemView.setAlpha(1.0f);
        } else {
            participantViewHolder.itemView.setAlpha(0.5f);
        }
    }

    public int getServiceIndex(KantaService ka){
        return helper.getList().indexOf(ka);
    }


}
