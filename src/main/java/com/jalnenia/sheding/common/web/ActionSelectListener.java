/*
 * Callback that receives two strings, a jsFun value and an action value.
 */
package com.jalnenia.sheding.common.web;

public interface ActionSelectListener {
    void onClick(String jsFun, String action);
}
