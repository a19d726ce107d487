package nl.cyradex.kanta.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.main.AboutFragment;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.view.ParticipantView;
import standin.server.AppHost;

import static org.junit.Assert.assertTrue;

/** Test helper: the own profile and the locations screen as a user reaches them. */
final class LocationScreens {

    private LocationScreens() {
    }

    /**
     * From the main screen: About tab, tap the own card, (with an address book: wait for the business card's status
     * and location line, as the user does), tap the location line; returns on LocationActivity.
     */
    static LocationActivity open(AppHost host) throws Exception {
        ((ViewPager) host.activity.findViewById(R.id.pager)).setCurrentItem(AboutFragment.VERSION_TAB, false);
        host.idle();
        ViewGroupSearch.first(host.activity.findViewById(R.id.view_container), ParticipantView.class).performClick();
        host.follow();
        assertTrue(host.activity instanceof ProfileActivity);
        if (ServiceRequestManager.getInstance().hasContactService()) cardShown(host);
        host.activity.findViewById(R.id.location_view).performClick();
        host.follow();
        return (LocationActivity) host.activity;
    }

    /** On the own profile: waits for the business card's answer to show (the location line, set with the status). */
    static void cardShown(AppHost host) throws Exception {
        TextView location = host.activity.findViewById(R.id.location_view);
        host.waitFor("my status and location from the business card", () -> location.length() > 0);
    }

    /** The row of the list showing the given name, or null. */
    static View row(LocationActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.location_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.location_name)).getText().toString())) return row;
        }
        return null;
    }

    /** Menu add, type the name, save (when the button lets the user). Returns whether save could be tapped. */
    static boolean add(AppHost host, String name) {
        org.robolectric.Shadows.shadowOf(host.activity).clickMenuItem(R.id.action_add);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.location_input)).setText(name);
        View save = dialog.findViewById(R.id.location_btn_save);
        boolean enabled = save.isEnabled();
        if (enabled) save.performClick();
        else dialog.cancel();
        host.idle();
        return enabled;
    }

    private static final class ViewGroupSearch {
        static <T extends View> T first(View root, Class<T> type) {
            if (type.isInstance(root)) return type.cast(root);
            if (root instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                    T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
