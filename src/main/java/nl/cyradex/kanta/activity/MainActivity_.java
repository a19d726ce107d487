/*
 * The order in onCreate is what makes the wiring work: the notifier is swapped in, init_ registers
 * this activity and fills the beans, and only then does MainActivity.onCreate run, so its
 * setContentView call reaches onViewChanged, which binds pager and tabs and calls setupPager. When
 * MainActivity.onCreate returns early because no user is registered, no layout is set, so
 * onViewChanged and setupPager never run.
 */
package nl.cyradex.kanta.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.util.ParticipantCleanerImpl;
import nl.cyradex.kanta.util.ResetContactsHandlerImpl;
import nl.cyradex.kanta.view.KantaViewPager;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations subclass of MainActivity: the beans are set in init_, the views are bound in
 * onViewChanged once MainActivity sets its layout. Intents for it come from the intent builder.
 */
public final class MainActivity_
        extends MainActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds this instance's own listeners; notifyViewChanged on it is what leads to onViewChanged.
     */
    private final OnViewChangedNotifier viewNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewNotifier_ the current static notifier so that registerOnViewChangedListener in
        // init_ adds this activity to it; the previous notifier is put back after super.onCreate,
        // so the swap lasts only for this creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier_);
        // init_ has to run before super.onCreate, because MainActivity.onCreate calls
        // setContentView and the listener must already be registered by then.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong T shows up only where the caller uses the result, as a
        // ClassCastException.
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        participantCleaner = ParticipantCleanerImpl.getInstance(this);
        resetHandler = ResetContactsHandlerImpl.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the layout's views already exist when
        // onViewChanged looks them up; the other two overloads do the same.
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a new builder on each call, and its intent targets MainActivity_ rather than
     * MainActivity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views have to be bound first, because setupPager uses pager and tabs straight away.
        pager = ((KantaViewPager) hasViews.internalFindViewById(R.id.pager));
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        setupPager();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * A plain Context cannot receive a result, so it starts without the request code.
         * lastOptions is only passed on Jelly Bean and later.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
