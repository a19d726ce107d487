/*
 * Drives the address book's profile form end to end. After subscribing, the test opens the user's
 * own profile from the about tab and opens the first address book in the card. It then edits the
 * field with key title, saves, reopens the form and waits for the saved text. find walks the view
 * tree to reach the card list and the form fields.
 */
package nl.cyradex.kanta.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nl.cyradex.androidformulieren.form.FormEditText;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.main.AboutFragment;
import nl.cyradex.kanta.view.ParticipantView;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36: my extended profile form from the address book: view it, edit a field, save; the book keeps the answer. */
@RunWith(RobolectricTestRunner.class)
public class ExtendedProfileTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userEditsAndSavesTheExtendedProfile() throws Exception {
        host = new AppHost().startSignedUp();
        AddressBookScreens.subscribe(host);
        ((ViewPager) host.activity.findViewById(R.id.pager)).setCurrentItem(AboutFragment.VERSION_TAB, false);
        host.idle();
        find(host.activity.findViewById(R.id.view_container), ParticipantView.class, null).performClick();
        host.follow();
        ProfileActivity profile = (ProfileActivity) host.activity;

        // The list fills asynchronously, so the wait needs it present and holding a row before the
        // first row is clicked.
        host.waitFor("the address book in my card", () -> find(profile.getWindow().getDecorView(), RecyclerView.class, null) != null
                && find(profile.getWindow().getDecorView(), RecyclerView.class, null).getChildCount() > 0);
        find(profile.getWindow().getDecorView(), RecyclerView.class, null).getChildAt(0).findViewById(R.id.listItemContainer).performClick();
        host.waitFor("the profile form", () -> find(profile.getWindow().getDecorView(), FormEditText.class, "title") != null);
        FormEditText function = find(profile.getWindow().getDecorView(), FormEditText.class, "title");
        // Before edit mode the field must not be both enabled and focusable, so the form opens
        // read-only.
        assertFalse(function.isEnabled() && function.isFocusable());

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        function.setText("Verpleegkundige");
        shadowOf(profile).clickMenuItem(R.id.save);
        // The save goes to the address book, so success is known only once a toast appears.
        host.waitFor("the save result", () -> ShadowToast.getLatestToast() != null);
        assertEquals(profile.getString(R.string.saved_changes), ShadowToast.getTextOfLatestToast());

        // leave the form and open it again: the address book gives back the saved answer
        profile.onBackPressed();
        host.idle();
        find(profile.getWindow().getDecorView(), RecyclerView.class, null).getChildAt(0).findViewById(R.id.listItemContainer).performClick();
        // Reopening loads the form again, so seeing Verpleegkundige means the address book kept
        // the answer.
        host.waitFor("the saved answer", () -> find(profile.getWindow().getDecorView(), FormEditText.class, "title") != null
                && "Verpleegkundige".equals(find(profile.getWindow().getDecorView(), FormEditText.class, "title").getText().toString()));
    }

    /** The first view of the type (a form field: with the key, when given) under root. */
    private static <T extends View> T find(View root, Class<T> type, String key) {
        // Searches depth-first, parent before children, and the first match wins. A key is only
        // valid when type is FormEditText or a subtype, since any other matching view is cast to
        // FormEditText and throws ClassCastException.
        if (type.isInstance(root) && (key == null || key.equals(((FormEditText) root).getKey()))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, key);
                if (found != null) return found;
            }
        }
        return null;
    }
}
