/*
 * Holds the Context key under which AdminUtils looks up the configuration provider.
 */
package com.wellato.adapter.admin.engine;

public final class FabricAdminAdapterConstants {
    private FabricAdminAdapterConstants() {
    }
    
    public static final String ADMIN_CONFIGURATION_PROVIDER = "adminConfigurationProvider";
}
