/*
 * Shows a participant's extended profile as a form built from server JSON, and lets the signed-in
 * user edit and save their own profile. onCreateView requests the profile within the address book
 * set through setAddressbookId. The callback posts to the UI thread, where FormUtil turns the form
 * JSON into a view that is placed in the scroll view. The edit and save menu items switch between
 * enterEditMode and setReadOnlyMode, which toggle the form's editable fields. saveProfile gathers
 * the answers and sends them to the service of the same address book id.
 */
package nl.cyradex.kanta.fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import nl.cyradex.androidformulieren.FormUtil;
import nl.cyradex.androidformulieren.form.IFormEditableField;
import nl.cyradex.androidformulieren.form.ProfileFormAnswer;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.ProfileFormMessage;
import nl.cyradex.kanta.util.KantaStyleProvider;

import org.json.JSONException;

public class ExtendedProfileFragment extends BaseKantaFragment {

    private ProfileActivity profileActivity;
    private Participant participant;
    private ScrollView scrollView;
    private FormUtil formUtil;
    /**
     * Selects the service used both to load and to update the profile; when it is null no request
     * is sent and the loading indicator stays visible.
     */
    private UUID addressbookId;
    /**
     * True only when the shown participant is the current user; it gates the edit/save menu and
     * saving.
     */
    private boolean ownProfile = false;
    private FrameLayout activityIndicator;
    /**
     * Assigned only when the menu is built for an own profile, so code that uses it runs only
     * under ownProfile.
     */
    private Menu optionsMenu;
    private String logTag = "KANTA " + this.getClass().getSimpleName();

    public ExtendedProfileFragment() {
    }

    /**
     * The caller must still call setAddressbookId before the view is created, or no profile is
     * requested.
     */
    public static ExtendedProfileFragment newInstance(Participant participant) {
        ExtendedProfileFragment fragment = new ExtendedProfileFragment();
        fragment.setParticipant(participant);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_extended_profile, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.profile_scroll_view);

        activityIndicator = (FrameLayout) rootView.findViewById(R.id.extended_profile_activity_indicator);
        // Stays visible until a form view has been placed; request errors and a null form view
        // leave it showing.
        activityIndicator.setVisibility(View.VISIBLE);

        if (addressbookId != null)
            ServiceRequestManager.getInstance().requestProfile(participant.getParticipantId(), addressbookId, createAddressBookCallback());
        else
            Log.e(logTag, "AddressbookId in extendedprofile is null");

        // ownProfile is set after the request is sent; the callback reads it later on the UI
        // thread.
        if (participant != null)
            ownProfile = participant.getParticipantId().equals(ParticipantManager.getInstance().getCurrentUser().getParticipantId());
        return rootView;
    }

    private AddressBookCallback createAddressBookCallback() {
        return new AddressBookCallback() {
            @Override
            public void handleAddressBookMessage(AddressBookMessage response) {
                // Responses to this request are treated as ProfileFormMessage; any other subtype
                // would raise ClassCastException here.
                ProfileFormMessage formResponse = (ProfileFormMessage) response;
                showProfileForm(formResponse);
            }

            @Override
            public void handleString(String error) {
                // Errors are only logged, and the loading indicator is left visible.
                ErrorLogger.logError(logTag, error);
            }
        };
    }

    private void showProfileForm(final ProfileFormMessage message) {
        // The callback may arrive off the UI thread, so all view changes are posted to it. Nothing
        // is shown once the fragment is detached.
        final ProfileActivity activity = profileActivity;
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reveals the edit item once the form exists, since onCreateOptionsMenu hides it
                // at first.
                if (ownProfile)
                    optionsMenu.findItem(R.id.action_edit).setVisible(true);

                Log.d(logTag, message.getForm().toString());
                // A new FormUtil replaces any earlier one, so later edit and save calls work on
                // the fields of the latest form.
                formUtil = new FormUtil(activity, new KantaStyleProvider());
                View profileFormView = formUtil.JSONToFormView(message.getForm());
                if (profileFormView != null) {
                    setProfileView(profileFormView);
                    activityIndicator.setVisibility(View.GONE);
                } else
                    Log.e(logTag, "Profile view is null");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload and the Activity one below each store the host as ProfileActivity and
        // throw for any other host type.
        if (context instanceof ProfileActivity) {
            this.profileActivity = (ProfileActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must be a ProfileActivity");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProfileActivity) {
            this.profileActivity = (ProfileActivity) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must be a ProfileActivity");
        }
    }

    public void setAddressbookId(UUID addressbookId) {
        this.addressbookId = addressbookId;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that request callbacks arriving after detach skip their UI updates.
        this.profileActivity = null;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public void setProfileView(View profileView) {
        // The previous form is removed first because a ScrollView holds only one direct child.
        if (scrollView.getChildCount() > 0) {
            scrollView.removeAllViews();
        }
        scrollView.addView(profileView);
    }

    public void setReadOnlyMode() {
        // Does nothing on another participant's profile, whose menu has no edit or save items.
        if (ownProfile) {
            optionsMenu.findItem(R.id.save).setVisible(false);
            optionsMenu.findItem(R.id.action_edit).setVisible(true);
            setEditable(false);
        }
    }

    public void saveProfile() {
        // The saving message is shown and the fields are locked before the answers are read; while
        // formUtil is null no update is sent.
        if (ownProfile) {
            profileActivity.showMessage(getResources().getString(R.string.saving));
            setReadOnlyMode();
            if (formUtil != null) {
                try {
                    // Collects the editable fields' answers; a JSONException hides the saving
                    // message, is logged, and no request is sent.
                    List<ProfileFormAnswer> answers = formUtil.editableFieldsToJson();
                    // The service is looked up by the same address book id that was used to load
                    // the profile.
                    KantaService service = ServiceManager.getInstance().getService(addressbookId);
                    ServiceRequestManager.getInstance().updateProfile(answers, service, createSaveCallback());
                } catch (JSONException e) {
                    profileActivity.hideMessage();
                    ErrorLogger.logError(logTag, "Exception while getting answerJson", e);
                }
            }
        }
    }

    private AddressBookCallback createSaveCallback() {
        return new AddressBookCallback() {
            @Override
            public void handleAddressBookMessage(AddressBookMessage response) {
                showSaveResult(true);
            }

            @Override
            public void handleString(String error) {
                ErrorLogger.logError(logTag, error);
                showSaveResult(false);
            }
        };
    }

    /**
     * On the UI thread it hides the saving message for both outcomes, then shows a resource string
     * on success or a fixed text on failure.
     */
    private void showSaveResult(final boolean success) {
        // Update ui
        final ProfileActivity activity = profileActivity;
        if (activity == null)
            return;
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        activity.hideMessage();
                        String result;
                        if (success)
                            result = activity.getResources().getString(R.string.saved_changes);
                        else
                            result = "Opslaan niet gelukt!";
                        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * For editing, each field gets the editable background and a custom cursor, set by reflection
     * on TextView's private cursor drawable field; if that reflection fails the error is logged
     * and the field is still made editable. For locking, the background becomes the transparent
     * colour.
     */
    private void setEditable(boolean editable) {
        for (IFormEditableField field : formUtil.getEditableFields()) {
            if (editable) {
                // Add background and change cursor resource
                field.getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.editable_field_background));
                try {
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(field.getView(), R.drawable.cursor);
                } catch (IllegalAccessException ex) {
                    ErrorLogger.logError(logTag, ex.getMessage(), ex.getCause());
                } catch (NoSuchFieldException ex) {
                    ErrorLogger.logError(logTag, ex.getMessage(), ex.getCause());
                }
            } else {
                field.getView().setBackgroundColor(getResources().getColor(R.color.transparant));
            }
            // Applied to each field after its styling, in both modes.
            field.enableEditing(editable);
        }
    }

    public void enterEditMode() {
        // Swaps the edit item for the save item; reached from the edit menu action.
        optionsMenu.findItem(R.id.action_edit).setVisible(false);
        optionsMenu.findItem(R.id.save).setVisible(true);
        setEditable(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // For other participants no menu items are added and optionsMenu stays null.
        if (ownProfile) {
            optionsMenu = menu;
            inflater.inflate(R.menu.menu_profile, menu);
            // Edit stays hidden until showProfileForm reveals it after the form has loaded.
            menu.findItem(R.id.action_edit).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so both own items count as handled; any other item goes to the
        // superclass.
        boolean handled = true;

        if (item.getItemId() == R.id.action_edit) {
            enterEditMode();
        } else if (item.getItemId() == R.id.save) {
            saveProfile();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean isBackAllowed() {
        // A visible save item marks edit mode; the fragment then returns to read-only and reports
        // true, otherwise false. The null check covers other profiles, where no menu is kept.
        if (optionsMenu != null && optionsMenu.findItem(R.id.save).isVisible()) {
            setReadOnlyMode();
            return true;
        }
        return false;
    }
}
