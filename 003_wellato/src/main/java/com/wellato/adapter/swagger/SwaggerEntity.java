package com.wellato.adapter.swagger;

import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.model.BinaryField;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Swagger specific implementation of <code>Entity</code> interface
 *
 */
public class SwaggerEntity implements Entity {
	
	private final Map<String, Object> fieldData = new HashMap<>();

	private String opCode;


	@Override
	public Object getFieldValue(String fieldName) {
		// A field stored with a null value and a field never set both return null, so callers
		// cannot tell them apart.
		if( fieldData.containsKey(fieldName))
			return fieldData.get(fieldName);
		else return null;
	}

	@Override
	public void setFieldValue(String fieldName, Object value) {
		fieldData.put(fieldName, value);
	}

	@Override
	public Set<String> getFieldNames() {
		// Returns a live view of the map, so later setFieldValue calls appear in it and removing a
		// name drops that field.
		return fieldData.keySet();
	}

	@Override
	public EntityList getRelatedEntities(String entityName) {
		// Always null for any name, since related entities are never stored.
		return null;
	}

	@Override
	public void setRelatedEntities(String entityName, EntityList relatedEntityList) {
		//EntityList is not supported in Swagger
		
	}

	/**
	 * Returns meta-data associated with the entity.
	 * 
	 * @return {@link EntityMetadata} instance.
	 */
	@Override
	public EntityMetadata getEntityMetaData() {
		//Entity MetaData is not supported in Swagger.
		return null;
	}

	@Override
	public List<BinaryField> getBinaryEntities() {
		// Binary fields are not supported by Swagger
		return null;
	}

	@Override
	public Map<String, EntityList> getRelatedEntityMap() {
		// The swagger entity is always leaf.
		return null;
	}

	@Override
	public String getEntityName() {
		return null;
	}

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}

}
