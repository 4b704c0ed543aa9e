/*
 * Validates a schema string in a fixed order: the version check runs first, and a
 * DataAdapterException from it stops validation before the schema check.
 */
package com.wellato.adapter.swagger.validate;

import com.wellato.adapter.exception.DataAdapterException;

public abstract class Validator {

	abstract void validateVersion(String schema) throws DataAdapterException;
	abstract void validateSchema(String schema) throws DataAdapterException;
	
	public final void validate(String schema) throws DataAdapterException {
		validateVersion(schema);
		validateSchema(schema);
	}
}
