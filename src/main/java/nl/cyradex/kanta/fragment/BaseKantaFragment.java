package nl.cyradex.kanta.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.annotation.IdRes;
import android.view.View;

import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.util.LoadingFragment;

/**
 * Base fragment for the Kanta App
 * 
 */
public abstract class BaseKantaFragment extends Fragment {

    private LoadingFragment contentFragment;

    /**
     * Find a child view in the parent view
     *
     * @param layoutId to find
     * @param parent in which the child is located
     * @param <T> type of the child
     * @return optional child as type, null if the given view cannot be found
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewIn(@IdRes int layoutId, View parent) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) parent.findViewById(layoutId);
    }

    protected KantaBaseActivity getKantaActivity() {
        // Throws ClassCastException if the host is another activity type. It is null before attach
        // and after detach.
        return (KantaBaseActivity) (getActivity());
    }

    public boolean isBackAllowed() {
        return false;
    }

    public void showContent(String message) {

        LoadingFragment newFragment = LoadingFragment.newInstance(message);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Added over the activity's root content view, so the loading overlay covers the whole
        // screen.
        if (contentFragment != null) {
            transaction.remove(contentFragment);
        }
        transaction.add(android.R.id.content, newFragment);
        transaction.show(newFragment);
        transaction.commit();
        // Kept so removeContent can remove this same overlay.
        contentFragment = newFragment;
    }

    public void removeContent() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Removes the overlay last shown by showContent, so showContent must have run first.
        transaction.remove(contentFragment);

        transaction.commit();
    }


}
