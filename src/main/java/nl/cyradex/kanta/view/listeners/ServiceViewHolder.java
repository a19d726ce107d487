/*
 * Row holder for service participants. It extends the participant row with a service description
 * and an info icon, and loads the picture from the stored thumbnail. bindService runs the parent
 * bind first because that sets the protected participant field that loadServiceImage reads. The
 * thumbnail lookup therefore has to come after it. The image bytes and the picture view are then
 * passed to BitmapUtil.loadBitmapAsync.
 */
package nl.cyradex.kanta.view.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.util.BitmapUtil;

public class ServiceViewHolder extends ParticipantViewHolder {

    /**
     * View-type number for service rows, alongside 0 for participants and 2 for address-book
     * entries.
     */
    public static final int TYPE_SERVICE = 3;

    private ContactAdapter.ContactListener listener;
    private TextView serviceDescriptionView;
    private ImageView serviceInfoView;
    private Participant participant2;
    private String logTag = "KANTA " + this.getClass().getSimpleName();
    private View containerView;

    public ServiceViewHolder(View view, ContactAdapter.ContactListener listener) {
        super(view, listener);
        this.listener = listener;
        this.containerView = view;

        serviceInfoView = (ImageView) containerView.findViewById(R.id.kanta_service_info);
        serviceDescriptionView = (TextView) containerView.findViewById(R.id.kanta_service_description);
    }

    public TextView getServiceDescriptionView() {
        return serviceDescriptionView;
    }

    public void bindService(Participant participant) {
        super.bind(participant);
        this.participant2 = participant;

        // fill in the picture with the participant's thumbnail.
        loadServiceImage();

        serviceDescriptionView.setText(participant.getServiceDescription());
    }

    private void loadServiceImage() {
        // Looks up the thumbnail by the id of the participant stored by super.bind.
        byte[] thumbnail = ParticipantManager.getInstance().getParticipantThumbnail(participant.getParticipantId());
        BitmapUtil.loadBitmapAsync(this.pictureView, thumbnail, 50, true);
    }

    public ViewGroup getItemContainer() {
        return container;
    }

    public ImageView getServiceInfoView() {
        return serviceInfoView;
    }

    public void setServiceInfoView(ImageView serviceInfoView) {
        this.serviceInfoView = serviceInfoView;
    }
}
