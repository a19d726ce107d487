/*
 * Shows a service's name, description and photo for the participant id passed through newInstance,
 * looking the service up in ServiceManager and the photo in ParticipantManager. An active service
 * has its accept and reject buttons hidden and its service info button shown instead. A missing or
 * removed service leaves the layout as inflated. No listeners are attached to the buttons here.
 */
package nl.cyradex.kanta.fragment.addon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.view.KantaTextView;

/**
 * Fragment used to show Addon meta information
 * 
 */
public class AddonEvaluateFragment extends BaseKantaFragment {
	
	private static final String PARTICIPANT_ID_KEY = "participant.id.key";
	
	private UUID participantId;
	
	private Button acceptButton;
	private Button rejectButton;
	private Button serviceInfoButton;
	
	/**
	 * The id travels in the arguments bundle, so it survives the system recreating the fragment.
	 */
	public static final AddonEvaluateFragment newInstance(UUID participantId) {
		AddonEvaluateFragment fragment = new AddonEvaluateFragment();
		Bundle arguments = new Bundle(1);
		arguments.putSerializable(PARTICIPANT_ID_KEY, participantId);
		
		fragment.setArguments(arguments);
		
		return fragment;
	}

	@Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_addon_evaluate, container, false);

        acceptButton = findViewIn(R.id.button_addon_accepteren, rootView);
        rejectButton = findViewIn(R.id.button_addon_afwijzen, rootView);
        serviceInfoButton = findViewIn(R.id.button_service_info, rootView);

        // Needs the arguments set by newInstance; a fragment built any other way has no bundle to
        // read.
        participantId = (UUID) getArguments().get(PARTICIPANT_ID_KEY);

        KantaService service = ServiceManager.getInstance().getService(participantId);
        TextView name = findViewIn(R.id.addon_name, rootView);
        KantaTextView info = findViewIn(R.id.service_beschrijving, rootView);

        // Name, description and photo are filled in only for a service that exists and is not
        // marked removed.
        if (service != null && !service.isRemoved()) {
            name.setText(service.getDisplayName());

            info.setText(service.getServiceDescription());

            name.setText(service.getDisplayName());
            byte[] profileImage = ParticipantManager.getInstance().getParticipantPhoto(participantId);
            setProfileImage(profileImage, rootView);
            // Only ACTIVE swaps the buttons; any other state keeps accept and reject visible.
            if (service.getServiceState() == ServiceState.ACTIVE) {
                acceptButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                serviceInfoButton.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    /**
     * Without photo bytes the image view keeps its layout default; otherwise it shows the bitmap
     * from BitmapUtil.decodeOrDefault.
     */
    private void setProfileImage(byte[] imageBytes, View rootView) {
        if (imageBytes != null) {
            Bitmap bitmap = BitmapUtil.decodeOrDefault(imageBytes, getResources());
            CircleImageView profileImage = findViewIn(R.id.profile_image, rootView);
            profileImage.setImageBitmap(bitmap);
        }
    }
}
