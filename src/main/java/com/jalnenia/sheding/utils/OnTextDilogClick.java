/*
 * Two callbacks, where confirm receives a string and cancel takes nothing.
 */
package com.jalnenia.sheding.utils;

public interface OnTextDilogClick {
    void onConfirm(String code);
    void onCancel();
}
