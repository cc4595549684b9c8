/*
 * Returns the fixed code 1001 to any caller that queries it.
 */
package com.hz.game.gd;

public class payment {

	public static int callThisFunc() {
		return 1001;
	}

}
