/*
 * Starts valid, and setInvalid cannot be undone. The message is independent of the flag, so
 * callers set both, as XMLSchema.validate does.
 */
package com.telnolia.fw;

/**
 * Outcome of a validation: valid until set invalid, with the reason in its message.
 */
public class ValidationResult {

	private boolean valid = true;
	private String message;

	public boolean isValid() {
		return valid;
	}

	public boolean isNotValid() {
		return !valid;
	}

	public void setInvalid() {
		this.valid = false;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
