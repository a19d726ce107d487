/*
 * Creates notice messages in two steps: a helper stamps each new message with a random id, the
 * current time and the metadata-text content type, then the public method sets the body to the
 * formatter's text as bytes. The formatter passed to the constructor does all the wording, so this
 * class only assembles the message.
 */
package nl.cyradex.kanta.conversation.notice.impl;

import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.conversation.notice.NoticeFormatter;
import nl.cyradex.kanta.conversation.notice.NoticeMessageFactory;
import nl.cyradex.kanta.conversation.notice.NoticeType;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class NoticeMessageFactoryImpl implements NoticeMessageFactory {

    private NoticeFormatter formatter;

    public NoticeMessageFactoryImpl(NoticeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public TransientMessage createAddMessage(TransientParticipant who, TransientParticipant newParticipant) {
        TransientMessage message = createMessage();
        // getBytes() with no charset encodes with the platform default charset, so readers of the
        // content must decode with that same charset to get the text back.
        message.setContent(formatter.formatAddMessage(who, newParticipant).getBytes());
        return message;
    }

    @Override
    public TransientMessage createLeaveMessage(TransientParticipant affected) {
        TransientMessage message = createMessage();
        message.setContent(formatter.formatLeaveMessage(affected).getBytes());
        return message;
    }

    /**
     * Sets everything except the content, which both public methods fill in afterwards; each call
     * makes a new message with a fresh random UUID.
     */
    private TransientMessage createMessage() {
        TransientMessage message = new TransientMessage();
        message.setMessageId(UUID.randomUUID());
        message.setConstructionTime(new Date());
        message.setContentType(NoticeType.METADATA_TEXT_MESSAGE.getMimeType());
        return message;
    }
}
