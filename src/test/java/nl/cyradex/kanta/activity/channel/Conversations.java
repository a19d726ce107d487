package nl.cyradex.kanta.activity.channel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;

/** Test helper of the conversation jobs: the app's user signed up (J1), and what a conversation screen shows. */
final class Conversations {

    private Conversations() {
    }

    static String myId() {
        return ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
    }

    /** J3: taps the row of the conversations tab that shows the text, and follows to the conversation. */
    static ChannelActivity openFromList(AppHost host, String rowText) throws Exception {
        host.waitFor("a conversation row showing " + rowText, () -> row(host, rowText) != null);
        row(host, rowText).findViewById(R.id.listItemContainer).performClick();
        host.follow();
        return (ChannelActivity) host.activity;
    }

    static View row(AppHost host, String text) {
        RecyclerView list = (RecyclerView) host.activity.findViewById(R.id.channel_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The texts of the rows of the conversation's message list, top to bottom (dates left out). */
    static List<String> messages(AppHost host) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) host.activity.findViewById(R.id.messages_list)).getAdapter().getItemCount(); i++) {
            View row = messageRow(host, i);
            for (int id : new int[]{R.id.textMessageTextView, R.id.metadataTextView}) {
                View text = row.findViewById(id);
                if (text instanceof TextView) texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** Row i of the conversation's message list, bound as a scroll to it would bind it. */
    @SuppressWarnings("unchecked")
    static View messageRow(AppHost host, int position) {
        RecyclerView list = (RecyclerView) host.activity.findViewById(R.id.messages_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The bound row of the last message of the conversation. */
    static View lastMessageRow(AppHost host) {
        return messageRow(host, ((RecyclerView) host.activity.findViewById(R.id.messages_list)).getAdapter().getItemCount() - 1);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
