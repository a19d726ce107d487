package nl.cyradex.kanta.activity.channel;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

/** Test steps: the app's user signs up, a peer opens a conversation with a subject; the user can open it and its info. */
final class GroupConversation {

    static final String SUBJECT = "application/kanta+channelsubject";

    final AppHost host;
    final ChatPeer bo;
    final UUID channelId;
    private final String subject;
    ChannelActivity conversationScreen;

    GroupConversation(String subject) throws Exception {
        host = new AppHost().startSignedUp();
        bo = new ChatPeer("Bo", "Visser");
        channelId = UUID.fromString(bo.openConversation(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString()));
        bo.send(channelId.toString(), SUBJECT, subject.getBytes(StandardCharsets.UTF_8));
        host.waitFor("the conversation in the list", () -> host.visibleTexts().contains(subject));
        this.subject = subject;
    }

    /** From the conversations tab: the conversation, then its info. */
    void openInfo() {
        host.tap(subject);
        conversationScreen = (ChannelActivity) host.follow();
        host.activity.findViewById(R.id.action_bar).performClick();
        host.follow();
    }
}
