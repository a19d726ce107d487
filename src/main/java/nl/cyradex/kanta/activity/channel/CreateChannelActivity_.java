/*
 * Subclass of CreateChannelActivity that wires view binding and threading around it through
 * AndroidAnnotations. onCreate makes viewNotifier_ the current notifier, so init_ registers this
 * activity as its listener, then restores the previous notifier. Each setContentView overload
 * notifies it, and onViewChanged binds newGroupConversationContainer, then runs enforceAppLock and
 * loadAvailability. loadAvailability runs the parent body on a BackgroundExecutor thread, and
 * hideContainer posts the parent body back to the UI thread. CreateChannelIntentBuilder starts
 * this subclass from a context or a fragment.
 */
package nl.cyradex.kanta.activity.channel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import nl.cyradex.kanta.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateChannelActivity_
        extends CreateChannelActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Belongs to this instance; the only listener it gets is this activity, registered in init_.
     */
    private final OnViewChangedNotifier viewNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so the swap must come
        // before init_ and be undone after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored and still reaches onViewChanged, because
        // the overrides below notify viewNotifier_ directly.
        setContentView(R.layout.activity_create_channel);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast: the type the caller assigns to must match the real view type, or a
        // ClassCastException occurs at that assignment.
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static CreateChannelIntentBuilder createIntent(Context context) {
        return new CreateChannelIntentBuilder(context);
    }

    public static CreateChannelIntentBuilder createIntent(Fragment fragment) {
        return new CreateChannelIntentBuilder(fragment);
    }

    public static CreateChannelIntentBuilder createIntent(
            android.support.v4.app.Fragment supportFragment) {
        return new CreateChannelIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The container is bound first, so enforceAppLock and loadAvailability run only after the
        // view lookup.
        newGroupConversationContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.new_group_conversation_container));
        enforceAppLock();
        loadAvailability();
    }

    @Override
    public void loadAvailability() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    CreateChannelActivity_.super.loadAvailability();
                } catch (Throwable e) {
                    // Any Throwable from the background body goes to the default uncaught handler,
                    // so it is handled like a crash on the main thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void hideContainer() {
        // hideContainer is called from loadAvailability's background thread; the views are
        // changed on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CreateChannelActivity_.super.hideContainer();
            }
        }, 0L);
    }

    public static class CreateChannelIntentBuilder
            extends ActivityIntentBuilder<CreateChannelIntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public CreateChannelIntentBuilder(Context context) {
            super(context, CreateChannelActivity_.class);
        }

        public CreateChannelIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CreateChannelActivity_.class);
            this.fragment = fragment;
        }

        public CreateChannelIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CreateChannelActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in order: support fragment, framework fragment, Activity context,
            // then any other context. With a fragment the result is delivered to that fragment.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // The overloads that take an options Bundle exist only from API 16; older
                    // devices use the plain call and drop lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and the intent is started normally.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
