/*
 * Numbered error kinds for the admin engine, each with a MessageFormat pattern that
 * AdminEngineException fills in when it is built.
 */
package com.wellato.adapter.admin.engine;

import java.text.MessageFormat;

public enum AdminEngineErrorCode {

	ADMIN_INVALID_HTTP_STATUS_CODE(100, "Received invalid HTTP response from the backend server"),
	/**
	 * Expects two params: {0} is the task being performed and {1} is the cause's message, which is
	 * how AdminUtils passes them.
	 */
	ADMIN_BACKEND_ERROR(101, "IO error occurred while {0} with error message: {1}"),
	ADMIN_RESPONSE_PARSE_ERROR(102, "Invalid JSON format received as response while {0} with error message: {1}"),
	ADMIN_RULESET_VERSION_RULENAME_EMPTY_ERROR(103, "ruleSetName, version and ruleName are mandatory fields"),
	ADMIN_RULESET_VERSION_RULENAME_RULE_EMPTY_ERROR(104, "ruleSetName, version, ruleName and customRule are mandatory fields"),
	ADMIN_RULESET_VERSION_EMPTY_ERROR(105, "ruleSetName and version are mandatory fields"),
	ADMIN_UPDATEREQUESTID_EMPTY_ERROR(106, "updateRequestId is mandatory field");

	private final int errorCode;
	private final String message;

	AdminEngineErrorCode(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Params fill placeholders by position, so ADMIN_BACKEND_ERROR with ("getting rules",
	 * "timeout") reads "...while getting rules with error message: timeout". Patterns without
	 * placeholders ignore params, and a literal single quote in a pattern must be doubled.
	 */
	public String getMessage(Object... params) {
		return MessageFormat.format(message, params);
	}

}
