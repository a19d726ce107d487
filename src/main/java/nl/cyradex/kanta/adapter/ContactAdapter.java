/*
 * Shows participants in a RecyclerView, backed by the inherited sorted list `helper`. It sorts
 * rows with `Participant.compareTo` and groups them under sticky headers keyed by the first letter
 * of the first or family name. When search mode is on, position 0 is a search row, so the list
 * callbacks, item count, header methods and `getParticipant` all shift list indexes by one. Each
 * edit in the search field starts a thread that calls `search`. That asks `ServiceRequestManager`
 * for a remote search for queries of three or more characters. It also filters a
 * `ParticipantSearch` snapshot and posts the result to the main thread, which applies it only
 * while that query is still the latest one.
 */
package nl.cyradex.kanta.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.callback2.ConversationCallback;
import nl.cyradex.kanta.callback.Task;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.model.KantaEntity;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.PersonalContact;
import nl.cyradex.kanta.model.UserBlock;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.tasks.ThumbnailTask;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.EntityCopier;
import nl.cyradex.kanta.util.ParticipantSearch;
import nl.cyradex.kanta.util.SortedEntityList;
import nl.cyradex.kanta.view.listeners.AddressBookViewHolder;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

/**
 * ContactAdapter is an adapter to show a list of contacts which can be
 * searched and grouped by the first character of the persons first name
 * (or family name). Contacts from an addressbook are shown with their own row type.
 */
public class ContactAdapter extends EntityRecyclerAdapter implements StickyRecyclerHeadersAdapter {
    /**
     * Assigned only when the search row is inflated; until then `showProgress` and `hideProgress`
     * do nothing.
     */
    private ProgressBar progressBar;

    /**
     * Holder of the inflated search row; `clearSearchText` skips its work while this is null.
     */
    private SearchHolder searchHolder;

    /**
     * Used to inflate every row and header, to read the thumbnail dimension and to reach the input
     * method service.
     */
    protected Context context2;

    /**
     * When false, `getHeaderId` returns -1 for every position.
     */
    private boolean headersEnabled;

    /**
     * Set if this adapter is only used for showing or also for selecting
     */
    private boolean selectable;

    /**
     * Participants loaded by the first constructor or by `onReloadRequested`; the same entries are
     * added to `helper`, which is what the rows read.
     */
    protected ArrayList<? extends Participant> participants;
    /**
     * May be null; the insert and remove callbacks and the selection check test for that before
     * calling it.
     */
    protected ContactListener listener;

    /**
     * True while the search row occupies adapter position 0.
     */
    private boolean searchMode = false;
    /**
     * Created each time search mode is switched on, and needed by `applyFilter` and
     * `updateFilter`, so searching requires search mode to have been switched on at least once.
     */
    private ParticipantSearch participantFilter;

    /**
     * The most recent search thread; a new keystroke interrupts it and replaces it.
     */
    private Thread searchThread;
    /**
     * Query of the newest search thread; filter results from any other query are discarded in
     * `applyFilter`.
     */
    private String lastQuery = "kanta";
    /**
     * Passed unchanged to `searchUsers` with each remote query.
     */
    private AddressBookCallback searchOptions;
    private String logTag = "KANTA " + getClass().getSimpleName();
    /**
     * Id returned by the latest remote search; null when the query was under three characters or
     * no search has run.
     */
    private UUID searchResultId = null;

    /**
     * `onListEmptyChanged`, which the list callbacks call, comes through the
     * `ConversationCallback` parent.
     */
    public interface ContactListener extends ConversationCallback {
        void onParticipantClicked(Participant participant);

        void onParticipantBound(Participant participant, ParticipantViewHolder holder);

        /**
         * Only asked when the adapter is selectable, to show or hide the check mark on a row.
         */
        boolean isSelected(UUID participantId);

        void onParticipantDeleted(Participant participant);
    }

    /**
     * Fills the list at once from the given participants; without `selectable`, the class names of
     * `Participant` and `PersonalContact` are handed to `registerActions`.
     */
    public ContactAdapter(Context context, List<? extends Participant> participantList, ContactListener listener, boolean headersEnabled, boolean selectable, AddressBookCallback searchOptions) {
        super(Participant.class, context);
        this.context2 = context;
        this.participants = EntityCopier.cloneAll(participantList);
        this.helper.addAll(this.participants);
        this.listener = listener;
        this.headersEnabled = headersEnabled;
        this.selectable = selectable;
        this.searchOptions = searchOptions;
        if (!selectable) {
            ArrayList<String> actions = new ArrayList<>();
            actions.add(Participant.class.getName());
            actions.add(PersonalContact.class.getName());

            registerActions(actions);
        }
    }

    /**
     * Leaves `participants` and `helper` unfilled; the rows appear only after a reload or search
     * fills `helper`.
     */
    public ContactAdapter(Class klass, Context context, ContactListener listener, boolean headersEnabled, boolean selectable, AddressBookCallback searchOptions) {
        super(klass, context);
        this.context2 = context;
        this.listener = listener;
        this.headersEnabled = headersEnabled;
        this.selectable = selectable;
        this.searchOptions = searchOptions;
        if (!selectable) {
            ArrayList<String> actions = new ArrayList<>();
            actions.add(Participant.class.getName());
            actions.add(PersonalContact.class.getName());

            registerActions(actions);
        }

    }

    /**
     * Delegates to `isHidden`, so removed or blocked participants count as hidden, and subclasses
     * can change the rule by overriding `isHidden`.
     */
    @Override
    protected boolean isHiddenEntity(KantaEntity entity) {
        return isHidden((Participant) entity);
    }


    /**
     * The id must be a UUID string, because `UUID.fromString` throws `IllegalArgumentException`
     * otherwise.
     */
    @Override
    protected KantaEntity loadEntity(String entityId) {
        return findParticipant(entityId);
    }

    /**
     * Looks the id up only among normal participants through `getNormalParticipant`.
     */
    protected Participant findParticipant(String entityId) {
        return ParticipantManager.getInstance().getNormalParticipant(UUID.fromString(entityId));
    }

    protected boolean isHidden(Participant p) {
        return p.isRemoved() || p.isBlocked();
    }

    /**
     * The participant passed to `remove` carries only the parsed id, which `idsTheSame` compares.
     */
    @Override
    protected void deleteEntity(String entityId) {
        Participant participant = new Participant();
        participant.setParticipantId(UUID.fromString(entityId));
        getParticipantList().remove(participant);
    }

    /**
     * Turns sorted-list positions into adapter positions and forwards each change as a
     * RecyclerView notification.
     */
    @Override
    protected SortedList.Callback createDiffCallback() {
        return new SortedList.Callback() {

            @Override
            public boolean areContentsTheSame(Object o, Object t1) {
                return contentsTheSame((Participant) o, (Participant) t1);
            }

            @Override
            public boolean areItemsTheSame(Object o, Object t1) {
                return idsTheSame((Participant) o, (Participant) t1);
            }

            @Override
            public int compare(Object o, Object t1) {
                return compareParticipants((Participant) o, (Participant) t1);
            }

            public int compareParticipants(Participant a, Participant b) {
                return a.compareTo(b);
            }

            // With the search row shown, a participant inserted at list index 0 is reported at
            // adapter position 1. A size of 1 after the insert means the list has just stopped
            // being empty.
            @Override
            public void onInserted(int position, int count) {
                if (searchMode) {
                    position++;
                }
                notifyItemRangeInserted(position, count);

                if (helper.size() == 1 && listener != null) {
                    listener.onListEmptyChanged();
                }

                Log.d(logTag, "Participant inserted");
            }

            // A size of 0 here means the list has just become empty; the listener hears this
            // before the removal is notified.
            @Override
            public void onRemoved(int position, int count) {
                if (searchMode) {
                    position++;
                }
                if (helper.size() == 0 && listener != null) {
                    listener.onListEmptyChanged();
                }

                notifyItemRangeRemoved(position, count);
                Log.d(logTag, "Participant removed");
            }

            // Both ends of the move are shifted, because the search row sits above every
            // participant.
            @Override
            public void onMoved(int fromPosition, int toPosition) {
                if (searchMode) {
                    fromPosition++;
                    toPosition++;
                }
                notifyItemMoved(fromPosition, toPosition);
                Log.d(logTag, "Participant moved");
            }

            @Override
            public void onChanged(int position, int count) {
                if (searchMode) {
                    position++;
                }
                notifyItemRangeChanged(position, count);
                Log.d(logTag, "Participant changed");
            }

            // The library's default implementation calls the two-argument `onChanged`, so the
            // search-row shift still applies.
            @Override
            public void onChanged(int position, int count, Object payload) {
                super.onChanged(position, count, payload);
            }

            // Always false, so every update of an existing item is reported as changed and its row
            // is bound again.
            public boolean contentsTheSame(Participant a, Participant b) {
                return false;
            }

            // Two objects with the same participant id count as one item, whatever their other
            // fields.
            public boolean idsTheSame(Participant a, Participant b) {
                return a.getParticipantId().equals(b.getParticipantId());
            }


        };
    }

    /**
     * View type 1 gives the search row, which is also kept in the fields; 2 gives an address-book
     * row; any other value gives a deletable participant row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == SearchHolder.TYPE_SEARCH) {
            View subView = LayoutInflater.from(context2).inflate(R.layout.search_bar, parent, false);
            // Kept so `showProgress` and `hideProgress` can reach the indicator inside the search
            // row later.
            progressBar = (ProgressBar) subView.findViewById(R.id.contacts_activity_indicator);
            searchHolder = new SearchHolder(subView);
            holder = searchHolder;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(context2).inflate(R.layout.addressbook_contact_row, parent, false);
            holder = new AddressBookViewHolder(v, listener, context2);
        } else {
            View v = LayoutInflater.from(context2).inflate(R.layout.contact_deletable_row, parent, false);
            holder = new ParticipantViewHolder(v, listener);
        }
        return holder;
    }

    /**
     * Types 0 and 2 are both cast to `ParticipantViewHolder`, so `AddressBookViewHolder` must be
     * one. Only the search row takes the other branch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 2 || type == 0) {
            ParticipantViewHolder viewHolder = (ParticipantViewHolder) holder;
            Participant participant = getParticipant(position);

            viewHolder.bind(participant);

            viewHolder.getNameView().setText(participant.getDisplayName());
            // The check mark is updated only for selectable adapters that have a listener.
            if (selectable && listener != null) {
                if (listener.isSelected(participant.getParticipantId())) {
                    viewHolder.getCheckView().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getCheckView().setVisibility(View.GONE);
                }
            }

            // Address-book participants carry their thumbnail bytes themselves; the others are
            // looked up by id in `ParticipantManager`.
            byte[] thumbnailData;
            if (participant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT) {
                thumbnailData = participant.getParticipantImages().getParticipantThumbnail();
            } else {
                ParticipantManager pManager = ParticipantManager.getInstance();
                thumbnailData = pManager.getParticipantThumbnail(participant.getParticipantId());
            }

            if (thumbnailData != null) {
                CircleImageView imageView = viewHolder.getPictureView();
                imageView.setTag(participant.getParticipantId());

                // The task takes its arguments by key: 0 the image bytes, 1 the target view, 2 the
                // participant id, 3 the thumbnail size in pixels.
                Map<Integer, Object> map = new HashMap<>();
                map.put(0, thumbnailData);
                map.put(1, imageView);
                map.put(2, participant.getParticipantId());
                map.put(3, context2.getResources().getDimensionPixelSize(R.dimen.thumbnail_size));

                // `THREAD_POOL_EXECUTOR` lets thumbnails for several rows decode in parallel
                // instead of on the serial default executor.
                new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[]{map});

                Log.d(logTag, "ContactCursorAdapter :: bindView participantId=" + participant.getParticipantId());
            } else {
                // Without thumbnail data the default avatar is set directly, replacing any picture
                // left from a recycled row.
                viewHolder.getPictureView().setImageBitmap(BitmapUtil.getDefaultAvatar());
            }
            updateBlockState(participant, viewHolder);

        } else {
            // Search row: it is made visible, given focus and the soft keyboard is requested for
            // it.
            holder.itemView.setVisibility(View.VISIBLE);

            EditText editText = ((SearchHolder) holder).searchField;
            editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) context2.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 2);
        }
    }


    /**
     * Only normal participants are handled; a blocked user shows the overlay, otherwise a visible
     * overlay is hidden again.
     */
    private void updateBlockState(Participant participant, ParticipantViewHolder viewHolder) {
        if (participant.getParticipantType() == ParticipantType.NORMAL) {
            UserBlock userBlock = participant.getUserBlock();
            if (userBlock != null && userBlock.isBlocked()) {
                viewHolder.getOverlay().setVisibility(View.VISIBLE);
            } else if (viewHolder.getOverlay().getVisibility() == View.VISIBLE) {
                viewHolder.getOverlay().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the character code of the upper-cased initial, so "anna" gives 'A', which is 65. It
     * returns -1 for the search row, when headers are disabled, or when both names are null or
     * empty.
     */
    @Override
    public long getHeaderId(int position) {
        long result = -1;
        if (headersEnabled) {
            if (!(position == 0 && searchMode)) {
                Participant participant = getParticipant(position);
                if (participant.getFirstName() != null && !participant.getFirstName().isEmpty()) {
                    result = participant.getFirstName().toUpperCase().charAt(0);
                } else if (participant.getFamilyName() != null && !participant.getFamilyName().isEmpty()) {
                    result = (long) participant.getFamilyName().toUpperCase().charAt(0);
                }
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context2).inflate(R.layout.contact_row_header, parent, false);
        return new HeaderHolder(view);
    }

    /**
     * Uses the same initial as `getHeaderId`, first name first and family name second; the search
     * row in search mode gets no header text.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderHolder headerHolder = (HeaderHolder) holder;

        if (!searchMode || !(position == 0)) {
            String headerText;
            Participant participant = getParticipant(position);
            if (participant.getFirstName() != null && !participant.getFirstName().isEmpty()) {
                headerText = String.valueOf(participant.getFirstName().toUpperCase().charAt(0));
            } else {
                headerText = String.valueOf(participant.getFamilyName().toUpperCase().charAt(0));
            }

            headerHolder.itemView.setVisibility(View.VISIBLE);
            headerHolder.headerText.setText(headerText);
        }
    }

    /**
     * Holds the single text view that shows a header's letter.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView headerText;

        public HeaderHolder(View view) {
            super(view);
            this.headerText = (TextView) view.findViewById(R.id.header_char);
        }
    }

    /**
     * With 5 participants and search mode on, the count is 6, the extra item being the search row.
     */
    @Override
    public int getItemCount() {
        int result = getParticipantList().size();
        if (searchMode) {
            result++;
        }
        return result;
    }

    /**
     * Gives 1 for the search row, 2 for address-book participants and 0 for all others, the values
     * `onCreateViewHolder` and `onBindViewHolder` branch on.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        if (position == 0 && searchMode) {
            result = SearchHolder.TYPE_SEARCH;
        } else if (getParticipant(position).getParticipantType()
                == ParticipantType.ADDRESSBOOK_PARTICIPANT) {
            result = 2;
        }
        return result;
    }

    /**
     * Filters the contacts by name and, when a contact service is available,
     * starts a remote search for the query.
     */
    public void search(String query) {
        // Called on the search thread that `afterTextChanged` starts, so both steps run off the
        // main thread.
        runSearch(query);
        applyFilter(query);
    }

    /**
     * Does nothing without a contact service. "ab" hides the progress bar and clears the result
     * id, while "abc" shows the bar and starts a remote search.
     */
    private void runSearch(String query) {

        ServiceRequestManager manager = ServiceRequestManager.getInstance();
        if (manager.hasContactService()) {
            if (query.length() >= 3) {
                showProgress();
                searchResultId = manager.searchUsers(query, searchOptions);
            } else {
                hideProgress();
                searchResultId = null;
            }
        }
    }

    /**
     * Filtering and copying happen on the calling thread; only the list replacement is posted to
     * the main thread.
     */
    private void applyFilter(final String query) {
        final ArrayList<Participant> filtered;
        // The lock keeps two search threads from interleaving the filter step and the read of its
        // results.
        synchronized (participantFilter) {
            participantFilter.filterByName(query);
            filtered = EntityCopier.cloneAll(participantFilter.getFilteredParticipants());
        }
        AsyncRunner.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Typing "jo" then "joh" quickly sets `lastQuery` to "joh", so the late "jo"
                // result is dropped here.
                if (query.equals(lastQuery)) {
                    helper.clear();
                    helper.addAll(filtered);
                }
            }
        });
    }

    /**
     * Toggles search mode. When turned on a search bar is shown and all
     * participants can be filtered; when turned off the current contacts are shown again.
     */
    public void toggleSearchMode() {


        searchMode = !searchMode;

        if (searchMode) {
            participantFilter = new ParticipantSearch(new ArrayList<>(ParticipantManager.getInstance().getAllParticipants()));
            notifyItemInserted(0);
        } else {
            notifyItemRemoved(0);
            onReloadRequested();
        }
    }


    /**
     * The participants shown are exactly the contents of `helper`.
     */
    private SortedEntityList<Participant> getParticipantList() {
        return helper;
    }

    /**
     * In search mode adapter position p maps to list index p - 1, so callers must not pass
     * position 0 then, as `getHeaderId` and `onBindHeaderViewHolder` ensure.
     */
    public Participant getParticipant(int position) {
        if (searchMode) {
            return (Participant) getParticipantList().getAt(position - 1);
        }
        return (Participant) getParticipantList().getAt(position);
    }

    /**
     * Update the filter with a new list and update the view accordingly
     */
    public void updateFilter(final ArrayList<? extends Participant> toFilter) {
        if (searchMode) {
            participantFilter.search(toFilter, new Task() {

                @Override
                public void perform() {
                    helper.clear();
                    helper.addAll(participantFilter.getFilteredParticipants());
                }
            });

        }
    }

    /**
     * Hide the progress bar
     */
    public void hideProgress() {
        // Posted to the main thread because `runSearch` calls this from a search thread.
        if (progressBar != null) {
            AsyncRunner.runOnMain(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Show the progress bar
     */
    public void showProgress() {
        if (progressBar != null) {
            AsyncRunner.runOnMain(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Id of the latest remote search, or null when none is pending.
     */
    public UUID getSearchResultId() {
        return searchResultId;
    }

    /**
     * Posted to the main thread. The resulting empty text is ignored by `afterTextChanged`, so the
     * last filtered list stays in place.
     */
    public void clearSearchText() {
        if (searchHolder != null) {
            AsyncRunner.runOnMain(new Runnable() {
                @Override
                public void run() {
                    searchHolder.searchField.getText().clear();
                }
            });

        }
    }

    /**
     * Fetches every participant again and replaces the list, firing the remove and insert
     * callbacks above.
     */
    @Override
    protected void onReloadRequested() {
        participants = EntityCopier.cloneAll(ParticipantManager.
                getInstance()
                .getAllParticipants());
        helper.clear();
        helper.addAll(participants);
    }

    /**
     * `TYPE_SEARCH` is the view type `getItemViewType` gives position 0 in search mode.
     */
    private class SearchHolder extends RecyclerView.ViewHolder {
        public static final int TYPE_SEARCH = 1;
        private EditText searchField;


        public SearchHolder(View itemView) {
            super(itemView);
            searchField = (EditText) itemView.findViewById(R.id.contact_search);

            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Empty text starts no search. `lastQuery` is set from the thread name before
                // `start`, so each thread's result is kept only while no newer keystroke has
                // replaced it.
                @Override
                public void afterTextChanged(Editable s) {
                    final String query = s.toString();
                    if (query.length() > 0) {
                        if (searchThread != null) {
                            searchThread.interrupt();
                            searchThread = null;
                        }
                        searchThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                search(query);
                            }
                        });

                        searchThread.setName(query);

                        lastQuery = searchThread.getName();
                        searchThread.start();
                    }

                }
            });
        }
    }
}
