/*
 * Checked exception for an invalid SOM topology: each constructor passes its arguments straight to
 * Exception, adding no fields or behaviour of its own.
 */
package org.talbelix.exceptions;

public class InvalidSOMTopologyException extends Exception {

	private static final long serialVersionUID = -8875704220253960541L;

	public InvalidSOMTopologyException() {
		super();
	}

	public InvalidSOMTopologyException(String message) {
		super(message);
	}

	public InvalidSOMTopologyException(Throwable cause) {
		super(cause);
	}

	public InvalidSOMTopologyException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidSOMTopologyException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
