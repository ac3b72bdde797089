package com.zendanor.epub.parser;

/**
 * Raised when a book cannot be extracted or parsed. The reader shows an alert chosen by the
 * message, so the message is kept as given.
 */
public class ParserException extends Exception {

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Throwable cause) {
		super(cause);
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
