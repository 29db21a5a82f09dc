/*
 * Two no-argument callbacks, one to confirm and one to cancel.
 */
package com.jalnenia.sheding.utils;

public interface OnDilogClick {
    void onConfirm();
    void onCancel();
}
