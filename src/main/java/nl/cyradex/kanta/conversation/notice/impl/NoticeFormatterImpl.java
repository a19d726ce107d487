/*
 * Formats leave and add notices as Dutch sentences built from participant names.
 */
package nl.cyradex.kanta.conversation.notice.impl;

import nl.cyradex.kanta.conversation.notice.NoticeFormatter;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class NoticeFormatterImpl implements NoticeFormatter {

    @Override
    public String formatLeaveMessage(TransientParticipant leavingParticipant) {
        // For a participant named Anna this gives "Anna heeft de conversatie verlaten".
        return String.format("%s heeft de conversatie verlaten", leavingParticipant.getName());
    }

    @Override
    public String formatAddMessage(TransientParticipant who, TransientParticipant newParticipant) {
        // The adder's name comes first and the added participant's name second.
        return String.format("%s heeft %s aan de conversatie toegevoegd", who.getName(), newParticipant.getName());
    }
}
