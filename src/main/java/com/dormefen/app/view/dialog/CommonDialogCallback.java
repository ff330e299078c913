/*
 * Callback that dialogs invoke with an event id and an optional parameter.
 */
package com.dormefen.app.view.dialog;

public interface CommonDialogCallback {
    public void onCallback(int id, Object parameter);
}
