/*
 * Adds no field, so its only content is the inherited messageId.
 */
package nl.cyradex.kanta.model.json;

public class SynchronizeUserRemovedFromChannelBody extends MessageBody {

}
