/*
 * Base row holder for contact lists. It shows a participant's name and picture and sends taps on
 * the row, container, picture, delete action and cross icon to a ContactAdapter.ContactListener.
 * The constructor builds a single click listener that compares the tapped view to decide which
 * listener method to call, and it reads the participant stored by bind. Subclasses call bind
 * before filling their own fields. The container, action view and cross view may be absent from a
 * layout, so they are null-checked before listeners are attached.
 */
package nl.cyradex.kanta.view.listeners;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

public class ParticipantViewHolder extends SwipeCheckableViewHolder {

    public static final int TYPE_PARTICIPANT = 0;

    private String logTag = "KANTA " + this.getClass().getSimpleName();

    private TextView nameView;
    private ImageView checkView;
    private ImageView crossView;
    private View rootView;
    private View overlay;
    protected CircleImageView pictureView;
    /**
     * Set by bind and read by the click listener when a tap arrives. It is protected so subclasses
     * can use the bound participant.
     */
    protected Participant participant;
    private View.OnClickListener clickListener;

    public ParticipantViewHolder(View view, final ContactAdapter.ContactListener listener) {
        super(view);
        this.overlay = view.findViewById(R.id.user_block_overlay);
        this.pictureView = (CircleImageView) view.findViewById(R.id.user_picture);
        this.nameView = (TextView) view.findViewById(R.id.contact_name);
        this.checkView = (ImageView) view.findViewById(R.id.check);
        this.crossView = (ImageView) view.findViewById(R.id.cross);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, every tap does nothing.
                if (listener != null) {
                    // A tap on the whole row or on the swipe container counts as selecting the
                    // participant.
                    if (view.equals(rootView) || (view.equals(container))) {
                        listener.onParticipantBound(participant, ParticipantViewHolder.this);
                    } else {
                        if (view.equals(pictureView)) {
                            listener.onParticipantDeleted(participant);
                        } else if (view.equals(actionView)) {
                            // The participant id is converted to a string for createTimeoutTask.
                            listener.createTimeoutTask(participant.getParticipantId().toString());
                        } else if (view.equals(crossView)) {
                            listener.onParticipantClicked(participant);
                        } else {
                            Log.d(logTag, "View not recognized");
                        }
                    }
                }
            }
        };

        this.actionView = (RelativeLayout) view.findViewById(R.id.deleteButton);
        this.titleView = (TextView) view.findViewById(R.id.delete_button_text);

        // Layouts without a swipe container get no long-press handling.
        if (container != null) {
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null && view.equals(container)) {
                        listener.onViewRegistered(ParticipantViewHolder.this);
                        return true;
                    }
                    return false;
                }
            });
        }

        // The click listener reads rootView only when a tap arrives, so assigning it after
        // attaching the listener still works.
        view.setOnClickListener(clickListener);
        this.rootView = view;
    }

    public View getTitleWidth() {
        return rootView;
    }

    public void bind(Participant participant) {
        this.participant = participant;
        // Rebinding resets swipe state: the row is unchecked and the container moves back to x=0.
        checked = false;

        // Listeners are attached only when both views exist, so a layout with just one of them
        // gets neither listener.
        if (container != null && actionView != null) {
            container.setX(0);
            container.setOnClickListener(clickListener);
            actionView.setOnClickListener(clickListener);
        }

        pictureView.setOnClickListener(clickListener);
        nameView.setText(participant.getDisplayName());
        if (crossView != null) {
            crossView.setOnClickListener(clickListener);
        }
    }

    public TextView getNameView() {
        return nameView;
    }

    public ImageView getCheckView() {
        return checkView;
    }

    public ImageView getCrossView() {
        return crossView;
    }

    public CircleImageView getPictureView() {
        return pictureView;
    }

    public View getOverlay() {
        return overlay;
    }

    public void setOverlay(View overlay) {
        this.overlay = overlay;
    }
}
