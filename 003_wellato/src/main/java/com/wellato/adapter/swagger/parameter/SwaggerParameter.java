/*
 * Base for handlers that copy one kind of Swagger parameter into a service's metadata. Each
 * handler carries a connection manager, set by withConnectionManager before addParameter runs.
 */
package com.wellato.adapter.swagger.parameter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.SwaggerConnectionManager;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;

import io.swagger.models.parameters.Parameter;

import java.util.List;

public abstract class SwaggerParameter {
  /**
   * Stays null until withConnectionManager is called. The path, query and formData handlers use it
   * without a null check.
   */
  private SwaggerConnectionManager swaggerConnectionManager = null;

  public SwaggerConnectionManager getSwaggerConnectionManager() {
    return swaggerConnectionManager;
  }
  
  /**
   * Returns this so the call can be chained.
   */
  public SwaggerParameter withConnectionManager(SwaggerConnectionManager swaggerConnectionMgr) {
    this.swaggerConnectionManager = swaggerConnectionMgr;
    return this;
    
  }
  
  public abstract void addParameter(Parameter parameter, SwaggerService swaggerPath, SwaggerMetadata metadata,  List<Object> list ) throws DataAdapterException;
   
}
