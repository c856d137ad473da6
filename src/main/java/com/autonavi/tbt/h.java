/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.autonavi.tbt;

/**
 * Thrown by aa when a task cannot be submitted.
 */
public class h extends Exception {
	private static final long serialVersionUID = 1L;

	public h(String message) {
		super(message);
	}
}
