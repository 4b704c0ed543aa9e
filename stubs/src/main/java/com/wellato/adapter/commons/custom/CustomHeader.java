/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.custom;

/**
 * A request header a service declares: its name and the value sent when the input has none.
 */
public interface CustomHeader {

    String getName();

    String getDefaultValue();
}
