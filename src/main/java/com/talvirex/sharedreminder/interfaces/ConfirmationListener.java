package com.talvirex.sharedreminder.interfaces;

/**
 * Told when a dialog is confirmed or a background job has finished.
 */
public interface ConfirmationListener {

    void onClickOk();
}
