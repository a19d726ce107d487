/*
 * Lists the services from ServiceManager in a RecyclerView, where a row can expand to show its
 * description. The list is loaded on an AsyncRunner worker and attached on the UI thread. When the
 * intent carries SHOW_SERVICE_INFO_EXTRA, the row for that service is clicked automatically, one
 * time only, once its view is attached. Adapter callbacks toggle the details, so at most one
 * description is open. Removal requests reach ServiceManager only while the application is
 * connected. Back clears a selection before it leaves the screen.
 */
package nl.cyradex.kanta.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.ContactAdapter;
import nl.cyradex.kanta.adapter.ParticipantAdapter;
import nl.cyradex.kanta.fragment.DividerItemDecoration;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.KantaLinearLayoutManager;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;
import nl.cyradex.kanta.view.listeners.ServiceViewHolder;

public class KantaServicesOverviewActivity extends KantaBaseActivity implements ContactAdapter.ContactListener
{
    public static final String SHOW_SERVICE_INFO_EXTRA = "show.service.info.for.id";

    private static final int DELAY_MILLIS = 250;

    private RecyclerView recyclerView;

    private ParticipantAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Holder whose description is currently visible, or null when none is open.
     */
    private ServiceViewHolder selectedDetails;

    /**
     * Service to open automatically; it is null when the extra is absent, and it is reset to null
     * after the click.
     */
    private UUID selectedServiceId;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanta_services_overview);
        updateTitle(KantaApplication.getInstance().isConnected(), getResources().getString(R.string.title_activity_kanta_services));
        selectedServiceId = (UUID) getIntent().getSerializableExtra(SHOW_SERVICE_INFO_EXTRA);
        recyclerView = (RecyclerView) findView(R.id.kanta_services_list);
        recyclerView.setClickable(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.list_divider), 1));
        layoutManager = new KantaLinearLayoutManager(this);
        // Registered before the adapter exists, so the attach events of the very first rows are
        // already observed.
        registerScrollListener();
        loadParticipants();
    }

    private void loadParticipants()
    {
        AsyncRunner.submit(new Runnable()
        {

            @Override
            public void run()
            {
                // Fetching the services and building the adapter run off the UI thread. Only
                // attaching them to the RecyclerView is posted back, because views must be touched
                // on the UI thread.
                final ArrayList<Participant> list = ServiceManager.getInstance().getServices();
                adapter = new ParticipantAdapter(KantaServicesOverviewActivity.this, list, KantaServicesOverviewActivity.this, false, false, null);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        recyclerView.setAdapter(adapter);
                        // The layout manager is set together with the adapter, so rows start
                        // laying out only when the data is present.
                        recyclerView.setLayoutManager(layoutManager);
                    }
                });
            }
        });
    }

    @Override
    public void onConnectionChanged(final boolean isConnected)
    {
        updateTitle(KantaApplication.getInstance().isConnected(), getResources().getString(R.string.title_activity_kanta_services));
    }

    @Override
    public boolean isSelected(final UUID id)
    {
        // No row counts as selected, so the adapter draws every row as unselected.
        return false;
    }

    @Override
    public void onListEmptyChanged()
    {
        // Do nothing
    }

    @Override
    public void onParticipantClicked(final Participant participant)
    {
        // No action
    }

    @Override
    public void createTimeoutTask(final String id)
    {
        // The id is the service UUID in string form. UUID.fromString throws
        // IllegalArgumentException on a malformed id. When offline, the service stays and only the
        // no-connection alert is shown.
        if (application.isConnected())
        {
            ServiceManager.getInstance().markServiceRemoved(UUID.fromString(id));
        }
        else
        {
            showLoadingResource(R.string.alert_no_connection, true);
        }
    }

    @Override
    public void onParticipantBound(final Participant participant, final ParticipantViewHolder holder)
    {
        // Binding the holder that is already open toggles it: GONE becomes shown, and visible
        // becomes hidden. Binding another holder closes the open one first. For example, open A
        // and then bind B: A hides and B shows, so selectedDetails becomes B.
        if (selectedDetails == holder)
        {
            if (selectedDetails.getServiceDescriptionView().getVisibility() == View.GONE)
            {
                showDetails((ServiceViewHolder) holder);
            }
            else
            {
                hideDetails((ServiceViewHolder) holder);
            }
        }
        else
        {
            if (selectedDetails != null)
            {
                hideDetails(selectedDetails);
            }
            showDetails((ServiceViewHolder) holder);
        }
    }

    private void showDetails(final ServiceViewHolder details)
    {
        // The holder is recorded before it is made visible, so the next bind can compare against
        // it.
        selectedDetails = details;
        details.getServiceDescriptionView().setVisibility(View.VISIBLE);
    }

    private void hideDetails(final ServiceViewHolder details)
    {
        details.getServiceDescriptionView().setVisibility(View.GONE);
        // Cleared so that a later bind of this same holder shows it again instead of hiding it.
        selectedDetails = null;
    }

    @Override
    public void onParticipantDeleted(final Participant participant)
    {
        // No deletion
    }

    @Override
    public void onViewRegistered(final SwipeCheckableViewHolder aViewHolder)
    {
        adapter.toggleSelection(aViewHolder);
    }

    private void registerScrollListener()
    {
        // The check is posted to the UI thread; clickView posts the click to the UI thread.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
        {
            @Override
            public void onChildViewAttachedToWindow(final View view)
            {
                // Click the view of the requested service once it is attached
                recyclerView.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        selectServiceView(view);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(final View view)
            {
                // Do nothing
            }
        });
    }

    private void selectServiceView(final View view)
    {
        if (selectedServiceId != null)
        {
            final KantaService service = ServiceManager.getInstance().getService(selectedServiceId);
            // Index of the requested service in the adapter; it is compared below with the
            // position of each attached child.
            final int serviceIndex = adapter.getServiceIndex(service);
            // Clicks only when the view's adapter position equals the service's index in the adapter.
            if (recyclerView.getChildAdapterPosition(view) == serviceIndex)
            {
                // Cleared before the click, so that later attaches, for example while scrolling,
                // never repeat it.
                selectedServiceId = null;
                clickView(view);
            }
        }
    }

    private void clickView(final View view)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                view.performClick();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back first clears a selected row; only without one does it leave.
        if (adapter == null || adapter.clearSelection() == false)
        {
            super.onBackPressed();
        }
    }
}
