/*
 * Shows the participant list with sticky section headers, a search mode toggled from the options
 * menu, and an empty-state placeholder. The adapter is built in onCreate from ParticipantManager's
 * participants. Once the views exist, setupList wires it to the RecyclerView, and loadContacts
 * asks the EmptyStateProvider for a state that updateSourceState applies on the UI thread. Search
 * results arrive through an AddressBookCallback and are applied only when their message id matches
 * the adapter's pending search. Row events go to the hosting activity, which must implement
 * ContactsCallbacks; back, tab visibility and list changes all feed into the search and selection
 * state.
 */
package nl.cyradex.kanta.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Function;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.KantaApplication_;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.SearchUsersResultMessage;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.KantaLinearLayoutManager;
import nl.cyradex.kanta.util.KeyboardUtil;
import nl.cyradex.kanta.util.task.EmptyState;
import nl.cyradex.kanta.util.task.EmptyStateProvider;
import nl.cyradex.kanta.util.task.impl.EmptyStateProviderImpl;
import nl.cyradex.kanta.view.KantaTextView;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_contacts)
public class ContactsFragment
    extends BaseKantaFragment
    implements ContactAdapter.ContactListener
{

    public static String sCurrentTitle;
    public static final int DEFAULT_TAB = 1;
    @App
    KantaApplication app;

    @ViewById(R.id.contacts_placeholder)
    protected TextView placeholderText;

    @ViewById(R.id.contacts_qr_suggestion)
    protected LinearLayout qrSuggestion;

    @ViewById(R.id.scan_code_text)
    protected KantaTextView scanCodeText;

    @Bean(EmptyStateProviderImpl.class)
    protected EmptyStateProvider contactsSource;

    private InputMethodManager inputMethodManager;
    private RecyclerView contactList;
    private RecyclerView.LayoutManager layoutManager;
    private ContactAdapter contactsAdapter;
    /**
     * Set from the hosting context in onAttach; a host that does not implement ContactsCallbacks
     * causes a ClassCastException there.
     */
    private ContactsCallbacks callbacks;
    /**
     * True while search mode is off: toggleSearch flips it, and setSearching receives its
     * negation. The placeholder is shown only while it is true.
     */
    private boolean searchVisible = true;

    /**
     * Implemented by the hosting activity. This fragment forwards participant deletes and bindings
     * to it, and asks it whether the scan-code hint shows and whether swipe selection is allowed.
     */
    public interface ContactsCallbacks
    {


        void onParticipantDeleted(Participant participant);

        void onParticipantBound(Participant participant, ParticipantViewHolder holder);

        void setSearching(boolean searching);

        boolean isScanCodeVisible();

        boolean isSwipeAllowed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Taken from the application instance rather than the activity, so it can be obtained in
        // onCreate before any views exist.
        inputMethodManager = (InputMethodManager) KantaApplication_.getApplicationInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ArrayList<Participant> participantList = (ArrayList) ParticipantManager.getInstance().getAllParticipants();
        // app must already be injected when onCreate runs; the subclass assigns it before calling
        // this method.
        contactsAdapter = new ContactAdapter(app.getApplicationContext(), participantList, this, true, false, createMessageListener());
    }

    private AddressBookCallback createMessageListener() {
        return new AddressBookCallback()
        {


            @Override
            public void handleAddressBookMessage(final AddressBookMessage message) {
                AsyncRunner.runOnMain(
                    new Runnable()
                    {


                        @Override
                        public void run() {
                            // Results are dropped when the fragment is not visible or when the
                            // message id differs from the adapter's current search, so a late
                            // reply for an older query cannot replace newer results.
                            if (isVisible() && message.getMessageId().equals(contactsAdapter.getSearchResultId())) {
                                contactsAdapter.updateFilter(((SearchUsersResultMessage) message).getResults());
                                contactsAdapter.hideProgress();
                            }
                        }

                    }
                );
            }

            @Override
            public void handleString(String errorMessage) {
                ErrorLogger.logError(getClass().getName(), errorMessage);
            }

        };
    }

    @AfterViews
    protected void setupList() {

        // Runs after the views are bound, so getView() must be non-null.
        contactList = (RecyclerView) getView().findViewById(R.id.contact_list);

        layoutManager = new KantaLinearLayoutManager(getActivity().getApplicationContext());

        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(contactsAdapter);

        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(contactsAdapter);
        contactList.addItemDecoration(decoration);
        contactList.setItemAnimator(new DefaultItemAnimator());
        contactList.setClickable(true);
        contactList.setHasFixedSize(true);

        // Header positions depend on the data, so a full data change invalidates the cached sticky
        // headers.
        contactsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {


            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }

        });
        // The scan-code hint follows the host's answer; with no callbacks or no hint view, it is
        // left as laid out.
        if (callbacks != null && scanCodeText != null) {
            scanCodeText.setVisibility(callbacks.isScanCodeVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (ContactsCallbacks) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (ContactsCallbacks) activity;
    }

    @AfterViews
    public void loadContacts() {
        // The provider's callback may come from a background thread; updateSourceState is marked
        // to run on the UI thread.
        contactsSource.provide(new Function<EmptyState, Void>()
                               {


                                   @Override
                                   public Void apply(EmptyState input) {
                                       updateSourceState(input);
                                       return null;
                                   }

                               }
        );
    }

    @UiThread
    public void updateSourceState(EmptyState state) {
        // Example: a state that asks to be shown while search is active leaves both the
        // placeholder and the QR suggestion hidden.
        if (state.shouldShow() && searchVisible) {
            placeholderText.setText(state.getMessage());
            placeholderText.setVisibility(View.VISIBLE);
            qrSuggestion.setVisibility(View.VISIBLE);
        } else {
            placeholderText.setVisibility(View.GONE);
            qrSuggestion.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contact, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done;
        switch (item.getItemId()) {
            case R.id.action_show_searchbar:
                toggleSearch();
                done = true;
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }
        return done;
    }

    private void toggleSearch() {
        contactsAdapter.toggleSearchMode();
        // Entering search scrolls to the top and opens the keyboard; leaving it clears the search
        // text and closes the keyboard. The flag flips afterwards, and the empty state is reloaded
        // because it depends on the flag.
        if (searchVisible) {
            contactList.scrollToPosition(0);
            KeyboardUtil.showKeyboard(inputMethodManager, contactList);
        } else {
            contactsAdapter.clearSearchText();
            KeyboardUtil.hideKeyboard(inputMethodManager, contactList);
        }
        searchVisible = !searchVisible;
        if (callbacks != null) {
            callbacks.setSearching(!searchVisible);
        }
        loadContacts();
    }

    @Override
    public boolean isBackAllowed() {
        // Clearing a selection takes precedence. If nothing was cleared and search is active, back
        // closes search and reports true; otherwise the clearSelection result is returned.
        boolean canNavigateBack = contactsAdapter.clearSelection();
        if (!searchVisible && !canNavigateBack) {
            toggleSearch();
            return true;
        } else {
            return canNavigateBack;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && contactsAdapter != null) {
            contactsAdapter.clearSelection();
        }
        // Any visibility change, whether shown or hidden, leaves search mode if it is active.
        hideSearchIfNeeded();
    }

    private void hideSearchIfNeeded() {
        if (!searchVisible) {
            toggleSearch();
        }
    }

    @Override
    public void onParticipantBound(Participant participant, ParticipantViewHolder holder) {
        if (callbacks != null) {
            callbacks.onParticipantBound(participant, holder);
        }
    }

    @Override
    public void onParticipantDeleted(Participant participant) {
        if (callbacks != null) {
            callbacks.onParticipantDeleted(participant);
        }
    }

    @Override
    public boolean isSelected(UUID participantId) {
        return false;
    }

    @Override
    public void onParticipantClicked(Participant participant) {
        // Do nothing
    }

    @Override
    public void onListEmptyChanged() {
        loadContacts();
    }

    @Override
    public void onViewRegistered(SwipeCheckableViewHolder holder) {
        // Swipe selection toggles only when the host allows it.
        if (callbacks != null && callbacks.isSwipeAllowed()) {
            contactsAdapter.toggleSelection(holder);
        }
    }

    @Override
    public void createTimeoutTask(String participantId) {
        // The string must be a valid UUID, since UUID.fromString throws IllegalArgumentException
        // otherwise; the participant is then marked blocked.
        ParticipantManager.getInstance().setParticipantBlocked(UUID.fromString(participantId), true);
    }

}
