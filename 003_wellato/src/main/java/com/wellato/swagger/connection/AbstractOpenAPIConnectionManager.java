package com.wellato.swagger.connection;

import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;
import com.wellato.adapter.exception.DataAdapterException;

import java.util.Map;

/**
 * This class is an abstraction for Swagger Connection Manager. All swagger connection managers
 * should extend this class
 */
public class AbstractOpenAPIConnectionManager extends AbstractConnectionManager {

  /**
   * Only stores the dynamic properties; no connection is opened here.
   */
  public void initialise(Map<String, Object> dynamicConnProperties) throws DataAdapterException {
    setDynamicConnectionProperties(dynamicConnProperties);
  }
}
