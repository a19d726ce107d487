/*
 * Lists the user's channels in a RecyclerView backed by ChannelAdapter, and shows a placeholder
 * with a QR suggestion when the list is empty. The adapter is created in onCreate from
 * ChannelManager's channel list and attached to the list in onCreateView, so onCreate must run
 * first. The adapter calls back through ChannelListener: a bound channel row opens
 * ChannelActivity, a selected channel is left, and a bound holder toggles its selection. Selection
 * is cleared when the tab is hidden or on back, and leaving a channel needs a live connection.
 */
package nl.cyradex.kanta.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.activity.channel.CreateChannelActivity_;
import nl.cyradex.kanta.adapter.ChannelAdapter;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.fragment.DividerItemDecoration;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.util.KantaLinearLayoutManager;
import nl.cyradex.kanta.view.listeners.ConversationViewHolder;

public class ChannelsFragment
    extends BaseKantaFragment
    implements ChannelAdapter.ChannelListener
{

    public static String sCurrentTitle;
    public static final int DEFAULT_TAB = 0;
    private RecyclerView channelList;
    private ChannelAdapter channelAdapter;
    private TextView placeholderText;
    private LinearLayout qrSuggestion;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getActivity() must be non-null here, so the fragment has to be attached before onCreate;
        // the raw ArrayList cast relies on getAllChannels returning that type.
        channelAdapter = new ChannelAdapter((ArrayList) ChannelManager.getInstance().getAllChannels(), getActivity().getApplicationContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);

        channelList = (RecyclerView) view.findViewById(R.id.channel_list);
        channelList.setClickable(true);
        channelList.setHasFixedSize(true);
        channelList.setItemAnimator(new DefaultItemAnimator());

        channelList.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.list_divider), 1));

        layoutManager = new KantaLinearLayoutManager(getActivity().getApplicationContext());
        channelList.setAdapter(channelAdapter);
        channelList.setLayoutManager(layoutManager);

        placeholderText = (TextView) view.findViewById(R.id.channels_placeholder);
        qrSuggestion = (LinearLayout) view.findViewById(R.id.channels_qr_suggestion);
        updatePlaceholderVisibility();

        return view;
    }

    private void updatePlaceholderVisibility() {
        // The count comes from the layout manager, which reports the attached adapter's items.
        // With zero channels both the placeholder and the QR suggestion show; otherwise both are
        // hidden.
        if (layoutManager.getItemCount() > 0) {
            placeholderText.setVisibility(View.GONE);
            qrSuggestion.setVisibility(View.GONE);
        } else {
            placeholderText.setVisibility(View.VISIBLE);
            qrSuggestion.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_channel, menu);
        // The per-row menu group starts hidden, and only the default channel actions are shown.
        menu.setGroupVisible(R.id.channel_row_menu, false);
        menu.setGroupVisible(R.id.default_channels_menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        updatePlaceholderVisibility();

        boolean done;
        switch (item.getItemId()) {
            case R.id.action_nieuwe_groep:
                // Starts the channel-creation screen through its intent builder; every other item
                // falls through to the superclass.
                CreateChannelActivity_.createIntent(this).start();
                done = true;
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }

        return done;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreate has built the adapter, hence the null check; hiding
        // the tab drops any row selection.
        if (!isVisibleToUser && channelAdapter != null) {
            channelAdapter.clearSelection();
        }
    }

    public void leaveChannel(UUID channelId) {
        // Without a connection nothing is removed, and the no-connection message is shown instead.
        if (KantaApplication.getInstance().isConnected()) {
            ChannelManager.getInstance().removeChannel(channelId);
        } else {
            getKantaActivity().showLoadingResource(R.string.alert_no_connection, true);
        }
    }

    private void openChannel(UUID channelId) {
        Intent i = new Intent(getActivity(), ChannelActivity.class);
        // ChannelActivity reads the channel id under this key.
        i.putExtra("intent.channel.id.key", channelId);
        getActivity().startActivity(i);
    }

    @Override
    public void onChannelBound(UUID channel, ConversationViewHolder holder) {
        openChannel(channel);
    }

    @Override
    public void onChannelSelected(UUID channel) {
        leaveChannel(channel);
    }

    @Override
    public void onHolderBound(ConversationViewHolder holder) {
        channelAdapter.toggleSelection(holder);
    }

    @Override
    public void onListEmptyChanged() {
        updatePlaceholderVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void scrollTo(int index) {
        // Scrolls smoothly to the top only when item 0 is already the first visible row; posting
        // defers the scroll until after pending layout.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            channelList.post(new Runnable()
            {


                @Override
                public void run() {
                    channelList.smoothScrollToPosition(0);
                }

            });
        }
    }

    @Override
    public boolean isBackAllowed() {
        // Returns whatever clearSelection reports, so the answer depends on the adapter's
        // selection state.
        return channelAdapter.clearSelection();
    }

}
