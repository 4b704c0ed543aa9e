/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter;

/**
 * Keys of the map an adapter's @AdapterInfo method returns.
 */
public enum AdapterPropertyType {
    name, displayName, description, author
}
