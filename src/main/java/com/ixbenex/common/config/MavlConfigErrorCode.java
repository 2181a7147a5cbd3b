/*
 * Error codes for config requests, whose toString returns a readable message instead of the
 * constant name.
 */
package com.ixbenex.common.config;

public enum MavlConfigErrorCode {
	NO_RESULT("No result from config"),
	NETWORK_ERROR("Network error"),
	UNSPECIFIED("Unspecified error."),;

	private final String message;

	MavlConfigErrorCode(final String param) {
		this.message = param;
	}

	@Override
	public final String toString() {
		return this.message;
	}
}
