/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.utils.events;

/**
 * Carries the connection manager of a call to the request that runs it.
 */
public class EventNotifier {

    private AbstractConnectionManager abstractConnectionManager;

    public void setAbstractConnectionManager(AbstractConnectionManager abstractConnectionManager) {
        this.abstractConnectionManager = abstractConnectionManager;
    }
}
