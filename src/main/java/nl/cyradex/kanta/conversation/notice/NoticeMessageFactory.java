/*
 * Builds ready notice messages for a participant who leaves a conversation or is added to it by
 * another participant.
 */
package nl.cyradex.kanta.conversation.notice;

import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public interface NoticeMessageFactory {
    TransientMessage createLeaveMessage(TransientParticipant affected);

    TransientMessage createAddMessage(TransientParticipant who, TransientParticipant newParticipant);
}
