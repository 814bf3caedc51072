/*
 * Checked exception for a rejected normalization method; its five constructors only forward
 * message, cause and stack-trace flags to Exception, so callers must catch or declare it.
 */
package org.talbelix.exceptions;

public class InvalidNormalizationMethodException extends Exception {

	private static final long serialVersionUID = 3228551619378315636L;
	
	public InvalidNormalizationMethodException(){
		super();
	}

	public InvalidNormalizationMethodException(String message) {
		super(message);
	}

	public InvalidNormalizationMethodException(Throwable cause) {
		super(cause);
	}

	public InvalidNormalizationMethodException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidNormalizationMethodException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
