/*
 * Checked exception that the view-option update methods declare for an edit that is not permitted.
 */
package com.elverel.domain.publicservice.viewoption;

public class NoRightToEditViewOptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoRightToEditViewOptionException() {
	}

	public NoRightToEditViewOptionException(String string) {
		super(string);
	}

}
