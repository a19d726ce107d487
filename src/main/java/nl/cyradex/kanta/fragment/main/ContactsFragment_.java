/*
 * Subclass that performs the injection and view binding declared by annotations on
 * ContactsFragment. onCreate installs a private notifier and assigns app and contactsSource, and
 * only then runs the parent onCreate, which needs app. onViewCreated fires the notifier, which
 * binds the three annotated views and then calls setupList and loadContacts. onDestroyView
 * releases the root and the bound views, updateSourceState is posted to the UI thread, and
 * instances are made through builder().
 */
package nl.cyradex.kanta.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.cyradex.kanta.KantaApplication_;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.util.task.EmptyState;
import nl.cyradex.kanta.util.task.impl.BackgroundEmptyStateProvider;
import nl.cyradex.kanta.view.KantaTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsFragment_
    extends ContactsFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around onCreate, so registerOnViewChangedListener in
        // initFromBundle registers this fragment on its own notifier; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent supplies no view, the contacts layout is inflated here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after the view is destroyed keeps stale views from being touched until
        // onViewChanged binds new ones.
        rootView = null;
        placeholderText = null;
        qrSuggestion = null;
        scanCodeText = null;
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = KantaApplication_.getApplicationInstance();
        // contactsSource is built from the current activity at this point, before the parent
        // onCreate runs.
        contactsSource = BackgroundEmptyStateProvider.create(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifier.notifyViewChanged(this);
    }

    public static ContactsFragmentBuilder builder() {
        return new ContactsFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        placeholderText = ((TextView) hasViews.internalFindViewById(R.id.contacts_placeholder));
        qrSuggestion = ((LinearLayout) hasViews.internalFindViewById(R.id.contacts_qr_suggestion));
        scanCodeText = ((KantaTextView) hasViews.internalFindViewById(R.id.scan_code_text));
        // Views must be bound before setupList and loadContacts, which read them.
        setupList();
        loadContacts();
    }

    @Override
    public void updateSourceState(final EmptyState state) {
        // Posted through the UI executor with zero delay, so the parent's view updates run on the
        // main thread whichever thread made the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.updateSourceState(state);
            }

        }, 0L);
    }

    public static class ContactsFragmentBuilder
        extends FragmentBuilder
    {


        @Override
        public Object build() {
            return buildFragment();
        }

        public ContactsFragment buildFragment() {
            ContactsFragment_ fragment_ = new ContactsFragment_();
            // The builder's collected arguments become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
