/*
 * Keeps the list of chosen participants for a new group and shows it in a recycler view with
 * sticky headers. Contacts are found through an autocomplete field over all known participants.
 * The adapter's callbacks add a pick, report search progress and ask whether someone is already
 * chosen. Optional initial participants are copied into the selection when the view is built;
 * onParticipantSelected does not add them again, and getCurrentParticipants returns them together
 * with the selection. An instructions text stays visible only while nothing is selected, and the
 * progress bar is toggled on the UI thread.
 */
package nl.cyradex.kanta.fragment.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.adapter.AddressBookAdapter;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.adapter.EditableParticipantAdapter;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.util.KantaLinearLayoutManager;
import nl.cyradex.kanta.util.KeyboardUtil;
import nl.cyradex.kanta.view.KantaTextView;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

public class SelectParticipantsFragment extends BaseKantaFragment implements AddressBookAdapter.SearchCallback, ContactAdapter.ContactListener {

    private AutoCompleteTextView searchView;
    private RecyclerView recyclerView;

    private EditableParticipantAdapter participantAdapter;
    private AddressBookAdapter autoCompleteAdapter;

    private ProgressBar progressBar;

    private ArrayList<Participant> participants;

    private KantaTextView instructionsView;

    private ArrayList<Participant> initialParticipants;

    /**
     * Android recreates fragments through the no-argument constructor, so after recreation the
     * initial list is lost and onCreate puts an empty one in its place.
     */
    public SelectParticipantsFragment(ArrayList<Participant> participants){
        this.initialParticipants = participants;
    }

    public SelectParticipantsFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps the field non-null for onParticipantSelected and getCurrentParticipants, which use
        // it without a check.
        if(this.initialParticipants == null){
            this.initialParticipants = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_group_participants, container, false);

        // Rebuilt on each onCreateView, starting from the initial participants only.
        this.participants = new ArrayList<>();
        participants.addAll(getInitialParticipants());

        recyclerView = (RecyclerView) v.findViewById(R.id.new_group_participants_list);
        progressBar = (ProgressBar) v.findViewById(R.id.contacts_activity_indicator);
        instructionsView = (KantaTextView) v.findViewById(R.id.add_participants_instructions);

        // Tints the indeterminate spinner with the app's main colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_color_kanta), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Passing this as the search callback lets the adapter report search start and end,
        // selections and duplicate checks back here.
        autoCompleteAdapter = new AddressBookAdapter(getActivity(), this, R.id.contact_name, ParticipantManager.getInstance().getAllParticipants());
        participantAdapter = new EditableParticipantAdapter(getActivity().getApplicationContext(), participants,this, false,false);

        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(participantAdapter);
        KantaLinearLayoutManager layoutManager = new KantaLinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(participantAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setClickable(true);
        recyclerView.setHasFixedSize(true);

        // Sticky headers are recomputed on full data changes so section headers stay in step with
        // the list.
        participantAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }
        });

        searchView = (AutoCompleteTextView) v.findViewById(R.id.participant_search);
        searchView.setAdapter(autoCompleteAdapter);

        // The dropdown is offset from the field by these pixel amounts.
        searchView.setDropDownHorizontalOffset(10);
        searchView.setDropDownVerticalOffset(20);

        setupItemClickListener();

        instructionsView.setVisibility((participants.size() > 0) ? View.GONE : View.VISIBLE);

        // Suggestions start after the first typed character.
        searchView.setThreshold(1);

        return v;
    }

    private void setupItemClickListener(){

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Participant participant = (Participant) parent.getAdapter().getItem(position);

                // Picking a dropdown row toggles that participant: if already listed it is removed
                // from both the list and the adapter, otherwise it is added to both.
                if(participants.contains(participant)){
                    participants.remove(participant);
                    participantAdapter.removeParticipant(participant);
                } else {
                    participants.add(participant);
                    participantAdapter.addParticipant(participant);
                }
            }
        });
    }

    @Override
    public void onParticipantBound(Participant participant, ParticipantViewHolder holder) {
        // Opens the profile screen with the participant as an extra.
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("intent.participant.key", participant);

        startActivity(intent);
    }

    @Override
    public void onParticipantDeleted(Participant participant) {
        // A delete also opens the profile; the null holder is fine because onParticipantBound
        // never reads it.
        onParticipantBound(participant, null);
    }

    @Override
    public void onViewRegistered(SwipeCheckableViewHolder holder) {

    }

    @Override
    public boolean isSelected(UUID id) {
        return false;
    }

    @Override
    public void createTimeoutTask(String message) {

    }

    @Override
    public void onListEmptyChanged() {

    }

    /**
     * Returns the field itself, so a caller that changes the list changes the selection.
     */
    public ArrayList<Participant> getSelectedParticipants(){
        return participants;
    }

    public ArrayList<Participant> getNewParticipants(){
        ArrayList<Participant> newParticipants = participants;

        if(initialParticipants != null){
            newParticipants.removeAll(initialParticipants);
        }

        return newParticipants;
    }

    public void clearSearch(){
        // Empties the field and hides the keyboard through the input method service.
        searchView.setText("");

        InputMethodManager imm = (InputMethodManager)getKantaActivity().getKantaApplication().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardUtil.hideKeyboard(imm,searchView);
    }

    /**
     * Show/hide the progress indicator
     *
     * @param show True if the indicator should be shown, otherwise false
     */
    public void showProgress(final boolean show) {
        final Activity activity = getActivity();
        if (progressBar != null && activity != null) {
            final int visibility = show ? View.VISIBLE : View.GONE;

            // Posting to the UI thread lets search callbacks call this from any thread. Nothing
            // happens before the view exists or once the fragment is detached.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(visibility);
                }
            });
        }
    }

    public ArrayList<Participant> getInitialParticipants() {
        // Never returns null; before onCreate it gives a new empty list.
        return (this.initialParticipants == null) ? new ArrayList<Participant>() : initialParticipants;
    }

    @Override
    public void onParticipantSelected(Participant participant) {
        // Participants from the initial list are not added again. The search field is cleared
        // either way, so the next search starts empty.
        if(!initialParticipants.contains(participant)) {
            participants.add(participant);
            participantAdapter.addParticipant(participant);
            instructionsView.setVisibility(View.GONE);
        }
        searchView.setText("");
    }

    @Override
    public void onParticipantClicked(Participant participant) {
        participants.remove(participant);
        participantAdapter.removeParticipant(participant);
        // The instructions come back when the last participant is removed.
        instructionsView.setVisibility((participants.size() > 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSearchStarted() {
        showProgress(true);
    }

    @Override
    public void onSearchFinished() {
        //update the UI and hide the indicator on the UI Thread
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
            }
        });
    }

    @Override
    public boolean isAlreadyAdded(Participant participant) {
        // Compares by participant ID, so a different object with the same ID counts as already
        // added.
        boolean added = false;
        for(Participant p : participants){
            if(p.getParticipantId().equals(participant.getParticipantId())){
                added = true;
                break;
            }
        }
        return added;
    }

    @Override
    public ArrayList<Participant> getCurrentParticipants() {
        // A new list holding the selection followed by the initial participants, so callers can
        // change it without touching the selection.
        ArrayList<Participant> participants = new ArrayList<>();
        participants.addAll(this.participants);
        participants.addAll(initialParticipants);
        return participants;
    }
}
