/*
 * In-memory Entity kept in two HashMaps, one of field values keyed by field name and one of
 * related entity lists keyed by relation name. The entity name is fixed when it is built, while
 * the op code can be set at any time. Metadata and binary-field lookups return null.
 */
package com.wellato.swagger.common;

import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.model.BinaryField;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwaggerEntity implements Entity {
	private final Map<String, Object> fieldData;

	private String opCode;

	private String entityName;

	private final Map<String, EntityList> relatedEntityListMap;

	public SwaggerEntity(String entityName) {
		this.fieldData = new HashMap<>();
		this.relatedEntityListMap = new HashMap<>();
		this.entityName = entityName;
	}

	@Override
	public Object getFieldValue(String fieldName) {
		return fieldData.get(fieldName);
	}

	@Override
	public void setFieldValue(String fieldName, Object value) {
		// put replaces any earlier value for the same name, and HashMap accepts null keys and
		// values.
		fieldData.put(fieldName, value);
	}

	@Override
	public Set<String> getFieldNames() {
		// Returns the map's live key view, so removing a name from it also removes that field.
		return fieldData.keySet();
	}

	@Override
	public EntityList getRelatedEntities(String relatedEntityName) {
		return relatedEntityListMap.get(relatedEntityName);
	}

	@Override
	public void setRelatedEntities(String relatedEntityName,
			EntityList relatedEntityList) {
		this.relatedEntityListMap.put(relatedEntityName, relatedEntityList);
	}

	@Override
	public EntityMetadata getEntityMetaData() {
		return null;
	}

	@Override
	public List<BinaryField> getBinaryEntities() {
		return null;
	}

	@Override
	public Map<String, EntityList> getRelatedEntityMap() {
		// Returns the internal map itself, so changes made through it show up in
		// getRelatedEntities.
		return relatedEntityListMap;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
}
