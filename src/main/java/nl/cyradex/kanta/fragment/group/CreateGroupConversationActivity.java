/*
 * Runs a two-step wizard inside a pager. Page 0 takes a group subject and an optional image, and
 * page 1 collects participants. The save menu item and the name page's enter key both go through
 * doAdvance, which moves from page 0 to page 1 only if the subject is not empty, and on page 1
 * creates the channel. The activity holds direct references to both page fragments, and the
 * adapter replaces them with whatever the pager instantiates. Creating the channel sends the
 * subject as a message, opens the channel screen and finishes this activity.
 */
package nl.cyradex.kanta.fragment.group;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.services.callbacks.ChannelCallback;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.json.ChannelContextContents;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.util.TopMessageBar;
import nl.cyradex.kanta.view.DisabledDragViewPager;

public class CreateGroupConversationActivity extends KantaBaseActivity {
    /**
     * Must match the cases in getItem, since any position above 1 gets a null fragment from it.
     */
    private static final int PAGE_COUNT = 2;
    private static final String LOG_TAG = CreateGroupConversationActivity.class.getCanonicalName();

    /**
     * In this class, pages change only through the setCurrentItem calls in doAdvance and
     * onBackPressed.
     */
    private DisabledDragViewPager pager;

    private PagerAdapter pagerAdapter;

    /**
     * These instances are kept so the activity can read the subject and selection directly. The
     * pager adapter returns these objects, and stores any restored page fragments back into them.
     */
    private SelectParticipantsFragment participantsFragment = new SelectParticipantsFragment();
    private GroupNameFragment nameFragment = new GroupNameFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_group_conversation);
        // The window resizes when the soft keyboard opens, so the page content shrinks instead of
        // being covered.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        pager = (DisabledDragViewPager) findViewById(R.id.pager);
        // The adapter uses the activity's fragment manager, so after recreation the manager may
        // hand back restored page fragments, which instantiateItem writes into the fields.
        pagerAdapter = new GroupPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);

        updateTitle(application.isConnected(), getResources().getString(R.string.title_activity_create_group_conversation));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored and true is returned for every item, so any menu
        // selection counts as handled here.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_save) {
            //proceed to next step
            if (pager.getCurrentItem() == 0) {
                doAdvance(null);
            } else {
                //this is the last step, actually create the channel only now
                //clear the search query so that the keyboard gets hidden
                participantsFragment.clearSearch();
                createConversation();
            }
        }
        return true;
    }

    /**
     * Create the group conversation
     */
    private void createConversation() {
        new ChannelContextContents().setChannelSubject(nameFragment.getSubject());

        // A null or empty selection creates no channel and shows a short warning instead.
        ArrayList<Participant> participants = participantsFragment.getSelectedParticipants();
        final TopMessageBar topMessageBar = new TopMessageBar(this);

        if (participants != null && !participants.isEmpty()) {
            // The opening message is hidden again by hideMessage inside the channel callback.
            showMessageWithTimeout(getString(R.string.opening_conversation), getString(R.string.timeout_conversation), 15);

            // Only participant IDs are sent, for example three selected contacts become three
            // UUIDs in selection order; the current user is not added to this list.
            ArrayList<UUID> participantsList = new ArrayList<UUID>();

            for (Participant part : participants) {
                participantsList.add(part.getParticipantId());
            }

            ChannelManager.getInstance().createChannelWithParticipants(participantsList, ChannelType.CONVERSATION, new ChannelCallback() {
                @Override
                public void handleChannel(Channel channel) {
                    // The subject message is built against the channel looked up by ID in the
                    // channel manager, not against the callback's channel object.
                    Participant currentParticipant = ParticipantManager.getInstance().getCurrentUser();
                    TransientMessage message = MessageManager.getInstance().sendChannelSubject(nameFragment.getSubject(), ChannelManager.getInstance().getChannelById(channel.getChannelId()), currentParticipant);

                    try {
                        // A send failure is only logged, and the channel screen still opens, so
                        // the group can exist without its subject message.
                        ConnectServiceProvider.getConnectService().sendMessage(message, channel.asTransientChannel(), currentParticipant.asTransientParticipant());
                    } catch (KantaException e) {
                        ErrorLogger.logError(LOG_TAG, "Exception thrown when sending message", e);
                    }

                    hideMessage();
                    // startChannelActivity finishes this activity, so pressing back in the channel
                    // screen does not return to the wizard.
                    startChannelActivity(channel.getChannelId());
                }
            });
        } else {
            // Logged and shown in the top bar, with 2 passed as the duration.
            Log.e(getClass().getName(), getResources().getString(R.string.select_one_or_more_contacts));
            topMessageBar.showWithDuration(getResources().getString(R.string.select_one_or_more_contacts), 2);
        }
    }

    /**
     * Start the conversation activity when the channel has been created
     *
     * @param id The channel ID
     */
    private void startChannelActivity(UUID id) {
        Intent i = new Intent(this, ChannelActivity.class);
        // The UUID goes in as a Serializable extra under this key.
        i.putExtra("intent.channel.id.key", id);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from page 0; from page 1 it steps back one page and
        // restores the hard-coded title.
        if (pager.getCurrentItem() == 0) {
            //if on the first tab, handle default back event
            super.onBackPressed();
        } else {
            //otherwise, go back to the previous tab
            updateTitle(application.isConnected(), "Nieuw groepsgesprek");
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onConnectionChanged(boolean goingHome) {
        // The title is redrawn using the connection flag passed in, with the activity's standard
        // title text.
        updateTitle(goingHome, getResources().getString(R.string.title_activity_create_group_conversation));
    }

    /**
     * OnClick handler that advances to the next step
     *
     * @param view The clicked view
     */
    public void doAdvance(View view) {
        if (pager.getCurrentItem() == 0) {
            //empty group subject
            String subject = nameFragment.getSubject();

            // Only an exact empty string shows the warning. A null subject (name page view not
            // created yet) and a whitespace-only subject such as two spaces both go on to page 1.
            if (subject != null && subject.length() == 0) {
                nameFragment.showEmptySubjectWarning();
            } else {
                // Scrolls to page 1 with animation and sets a hard-coded title.
                pager.setCurrentItem(1, true);
                updateTitle(application.isConnected(), "Deelnemers toevoegen");
            }

        } else {
            // The same path as the save button on the last page.
            createConversation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Forwarded so the name page can pass the result on to its photo page.
        if (nameFragment != null) {
            nameFragment.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    /**
     * PagerAdapter for the different steps: group naming, and selecting participants
     */
    private class GroupPagerAdapter extends FragmentPagerAdapter {

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet; it returns the instances built with the activity.
            BaseKantaFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = nameFragment;
                    break;
                case 1:
                    fragment = participantsFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment already in the manager or the one from getItem.
            // Storing it back keeps getSubject and getSelectedParticipants reading the fragments
            // that are actually on screen, rather than unattached ones whose views were never
            // created.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                nameFragment = (GroupNameFragment) item;
            } else if (position == 1) {
                participantsFragment = (SelectParticipantsFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
