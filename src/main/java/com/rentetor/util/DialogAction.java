/*
 * Callback that a dialog runs as a button's action.
 */
package com.rentetor.util;

public interface DialogAction {
    public void doAction();
}
