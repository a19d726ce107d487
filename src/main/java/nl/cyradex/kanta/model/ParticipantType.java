package nl.cyradex.kanta.model;

/**
 * Kinds of participant. PersonalContact always uses NORMAL.
 */
public enum ParticipantType
{

	NORMAL, SERVICE, ADDRESSBOOK_PARTICIPANT, LOCAL_ADDRESSBOOK_PARTICIPANT, UNDEFINED;

}
