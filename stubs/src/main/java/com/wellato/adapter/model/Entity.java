/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.model;

import com.wellato.adapter.metadata.model.EntityMetadata;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One record of field values, with related entity lists by name.
 */
public interface Entity {

    Object getFieldValue(String fieldName);

    void setFieldValue(String fieldName, Object value);

    Set<String> getFieldNames();

    EntityList getRelatedEntities(String relatedEntityName);

    void setRelatedEntities(String relatedEntityName, EntityList relatedEntityList);

    EntityMetadata getEntityMetaData();

    List<BinaryField> getBinaryEntities();

    Map<String, EntityList> getRelatedEntityMap();

    String getEntityName();
}
