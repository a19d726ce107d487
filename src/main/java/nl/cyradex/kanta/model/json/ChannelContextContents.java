/*
 * Holds a channel context: a subject string, a date of birth and a PatientIdentifier. No
 * MessageType constant names this class as its body class.
 */
package nl.cyradex.kanta.model.json;

import java.util.Date;

public class ChannelContextContents extends MessageBody {
    private String channelSubject;
    private Date dateOfBirth;
    private PatientIdentifier patientIdentifier;

    public String getChannelSubject() {
        return channelSubject;
    }

    public void setChannelSubject(String channelSubject) {
        this.channelSubject = channelSubject;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public PatientIdentifier getPatientIdentifier() {
        return patientIdentifier;
    }

    public void setPatientIdentifier(PatientIdentifier patientIdentifier) {
        this.patientIdentifier = patientIdentifier;
    }
}
