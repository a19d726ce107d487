/*
 * Lets the user pick, add and delete the locations kept by LocationManager. The list adapter is
 * built synchronously in onCreate, and a placeholder shows while the list is empty. Picking a
 * location loads it from the database, makes it current, and asks ServiceRequestManager to update
 * the status location, with a progress message shown meanwhile. The callback closes the screen on
 * success and only hides the message on error. A swipe timeout deletes the location by id. The add
 * dialog allows saving only when the name is non-empty.
 */
package nl.cyradex.kanta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.SQLException;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.adapter.LocationAdapter;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.LocationManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.model.Location;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.util.DialogFactory;
import nl.cyradex.kanta.util.KantaLinearLayoutManager;
import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

public class LocationActivity extends KantaBaseActivity implements LocationAdapter.LocationSelectListener
{

    private RecyclerView locationList;

    private LocationAdapter locationAdapter;

    private KantaLinearLayoutManager layoutManager;

    private TextView placeholderView;

    private SwipeCheckableViewHolder callback;

    /**
     * Tag built from the runtime class name, for example "KANTA LocationActivity".
     */
    private String logTag = "KANTA " + this.getClass().getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        locationList = (RecyclerView) findView(R.id.location_list);
        placeholderView = (TextView) findView(R.id.no_locations_placeholder);
        layoutManager = new KantaLinearLayoutManager(this);
        locationList.setLayoutManager(layoutManager);
        locationAdapter = new LocationAdapter(LocationManager.getInstance().getLocations(), this, this);
        locationList.setAdapter(locationAdapter);
        updateTitle(application.isConnected(), getResources().getString(R.string.location_activity_label));
        // Sets the placeholder from the initial item count; later changes arrive through
        // onListEmptyChanged.
        updateEmptyPlaceholder();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Assigned exactly once in each branch; the add action is consumed here and all other
        // items go to the base class.
        final boolean handled;
        if (item.getItemId() == R.id.action_add)
        {
            showAddLocationDialog();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void showAddLocationDialog()
    {
        final Dialog dialog = DialogFactory.createDialog(this);
        final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_add_location, null);

        final EditText input = (EditText) contentView.findViewById(R.id.location_input);
        final TextView saveButton = (TextView) contentView.findViewById(R.id.location_btn_save);
        input.setSingleLine();
        input.setMaxLines(1);

        // Save starts disabled and dimmed to 0.75 alpha, because the input is empty when the
        // dialog opens.
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.75f);

        input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
                // Do nothing
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
                // Do nothing
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                // Any character enables saving, even a single space, since only the length is
                // checked. Clearing the field disables saving again.
                if (s.length() == 0)
                {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.75f);
                }
                else
                {
                    saveButton.setEnabled(true);
                    saveButton.setAlpha(1.0f);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The dialog closes before the location is created, and the name is passed exactly
                // as typed, without trimming.
                dialog.cancel();
                LocationManager.getInstance().createLocation(input.getText().toString());
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Focus and the soft keyboard are requested in onShow, so the input is already on
                // screen when they are asked for.
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public void onLocationSelected(final long locationId)
    {
        try
        {
            // Looks up the tapped row by its id through the location DAO of the shared
            // DatabaseHelper.
            Location location = DatabaseHelper.getInstance().getLocationDao().queryForId(locationId);
            LocationManager.getInstance().setCurrentLocation(location);
            ServiceRequestManager.getInstance().updateStatusLocation(createAddressBookCallback());
            // The message stays visible until one of the callback methods hides it.
            showMessage(getResources().getString(R.string.location_changing));
        }
        catch (final SQLException e)
        {
            // On a database error nothing changes and no message is shown; the failure is only
            // logged.
            ErrorLogger.logError(logTag, "Something went wrong while fetching the location", e);
        }
    }

    /**
     * Both methods switch to the UI thread before touching views, so they can be called from any
     * thread.
     */
    public AddressBookCallback createAddressBookCallback()
    {
        return new AddressBookCallback()
        {
            @Override
            public void handleString(final String error)
            {
                // Errors are logged and the message is hidden; the screen is not finished on this path.
                ErrorLogger.logError(getClass().getName(), error);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideMessage();
                    }
                });
            }

            @Override
            public void handleAddressBookMessage(final AddressBookMessage aAddressBookMessage)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideMessage();
                        // A successful reply closes the screen, returning the user to the previous
                        // one with the new location active.
                        finish();
                    }
                });
            }

        };
    }

    @Override
    public void onViewRegistered(final SwipeCheckableViewHolder aViewHolder)
    {
        locationAdapter.toggleSelection(aViewHolder);
    }

    @Override
    public void createTimeoutTask(final String id)
    {
        // The id is the string form of the location's long id. Long.parseLong throws
        // NumberFormatException on anything else.
        LocationManager.getInstance().deleteLocation(Long.parseLong(id));
    }

    private void updateEmptyPlaceholder()
    {
        // The layout manager's count reflects the adapter attached in onCreate, so zero items
        // means an empty list.
        if (layoutManager.getItemCount() > 0)
        {
            placeholderView.setVisibility(View.GONE);
        }
        else
        {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListEmptyChanged()
    {
        updateEmptyPlaceholder();
    }

    @Override
    public void onConnectionChanged(final boolean connected)
    {
        // Uses the flag that is passed in, rather than querying the application again as onCreate
        // does.
        updateTitle(connected, getResources().getString(R.string.location_activity_label));
    }

    @Override
    public void onBackPressed()
    {
        // Back first clears a selected row; only without one does it leave.
        if (locationAdapter.clearSelection() == false)
        {
            super.onBackPressed();
        }
    }
}
