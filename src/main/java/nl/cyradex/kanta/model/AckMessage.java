/*
 * Message marker whose ack check always answers true, so connection code treats it as an
 * acknowledgement.
 */
package nl.cyradex.kanta.model;

import nl.cyradex.kanta.connection.AckAware;

public class AckMessage implements AckAware
{
    @Override
    public boolean isAck()
    {
        return true;
    }
}
