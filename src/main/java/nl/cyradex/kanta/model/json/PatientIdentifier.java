package nl.cyradex.kanta.model.json;

/**
 * Type of ChannelContextContents.patientIdentifier. Nothing in the client reads or sets its
 * contents; it only travels inside the encrypted channel context.
 */
public class PatientIdentifier {

}
