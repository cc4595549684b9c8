/*
 * Checked exception that carries only the message given to Exception.
 */
package com.solrolix.pay.util;

public class IllegalStateCheckException extends Exception {
	
	public IllegalStateCheckException(String m) {
		super(m);
	}
}
