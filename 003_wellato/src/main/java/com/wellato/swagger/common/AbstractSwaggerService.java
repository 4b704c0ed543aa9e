/*
 * Abstract base for one callable service built from an OpenAPI description: it holds the service's
 * name, qualified name, URL, version, HTTP method, response and header maps, input and output
 * types, and a basic-auth flag, and subclasses supply invoke. The annotations on the fields mark
 * which ones hold the name, qualified name, headers, inputs and outputs, and mark the rest as
 * transient. setHeaderMap keeps the header map and the header list in step by adding the map's
 * values to the list.
 */
package com.wellato.swagger.common;

import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.meta.QualifiedName;
import com.wellato.adapter.annotations.meta.Transient;
import com.wellato.adapter.annotations.service.Headers;
import com.wellato.adapter.annotations.service.ServiceInput;
import com.wellato.adapter.annotations.service.ServiceOutput;
import com.wellato.adapter.commons.custom.CustomHeader;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.swagger.SwaggerHeader;
import com.wellato.swagger.connection.AbstractOpenAPIConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractSwaggerService {

  @Name private String serviceName;

  @QualifiedName private String qualifiedName;

  @Transient private String url;

  @Transient private String version;

  @Transient private String method;

  @Transient private Map<String, String> responseMap;

  @Transient private Map<String, SwaggerHeader> headerMap;

  /**
   * Starts empty and grows through setHeaderMap; setListOfHeaders replaces it entirely, and a
   * later setHeaderMap with a non-null map then adds to that supplied list, so it must not be
   * null.
   */
  @Headers private List<SwaggerHeader> listOfHeaders = new ArrayList<>();

  @ServiceInput private List<Object> inputTypes = new ArrayList<>();

  @ServiceOutput private List<Object> outputTypes = new ArrayList<>();

  @Transient private boolean isBasicAuthProtected;

  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  /** @param inputTypes the inputTypes to set */
  public void setInputTypes(List<Object> inputTypes) {
    this.inputTypes = inputTypes;
  }

  /** @param outputTypes the outputTypes to set */
  public void setOutputTypes(List<Object> outputTypes) {
    this.outputTypes = outputTypes;
  }

  public Map<String, SwaggerHeader> getHeaderMap() {
    return headerMap;
  }

  /**
   * Existing list entries are never removed; values already present by equals are skipped. For
   * example, a list [h1] and the map {a->h1, b->h2} give [h1, h2]. A null map only clears the
   * stored map and leaves the list as it was.
   */
  public void setHeaderMap(Map<String, SwaggerHeader> headerMap) {
    this.headerMap = headerMap;
    if (headerMap != null) {
      for (Map.Entry<String, SwaggerHeader> entry : headerMap.entrySet()) {
        // contains compares with SwaggerHeader.equals and scans the whole list, so the same header
        // under two keys is added once.
        if (!this.listOfHeaders.contains(entry.getValue())) {
          this.listOfHeaders.add(entry.getValue());
        }
      }
    }
  }

  public List<SwaggerHeader> getListOfHeaders() {
    return listOfHeaders;
  }

  public void setListOfHeaders(List<SwaggerHeader> listOfHeaders) {
    this.listOfHeaders = listOfHeaders;
  }

  public String getQualifiedName() {
    return qualifiedName;
  }

  public void setQualifiedName(String qualifiedName) {
    this.qualifiedName = qualifiedName;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public List<Object> getInputTypes() {
    return inputTypes;
  }

  public List<Object> getOutputTypes() {
    return outputTypes;
  }

  public Map<String, String> getResponseMap() {
    return responseMap;
  }

  public void setResponseMap(Map<String, String> responseMap) {
    this.responseMap = responseMap;
  }

  public boolean isBasicAuthProtected() {
    return isBasicAuthProtected;
  }

  public void setBasicAuthProtected(boolean isBasicAuth) {
    this.isBasicAuthProtected = isBasicAuth;
  }

  /**
   * Subclasses run the call using the caller's parameter map, the connection manager and the
   * context, and return the result as a map keyed by name.
   */
  public abstract Map<String, Object> invoke(
      Map<String, Object> parameterMap,
      AbstractOpenAPIConnectionManager connectionManager,
      Context context)
      throws DataAdapterException, CloneNotSupportedException;
}
