/*
 * Turns participants into the readable text of leave and add notices in a conversation.
 */
package nl.cyradex.kanta.conversation.notice;

import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public interface NoticeFormatter {
    String formatLeaveMessage(TransientParticipant leavingParticipant);

    String formatAddMessage(TransientParticipant who, TransientParticipant newParticipant);
}
