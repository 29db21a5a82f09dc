/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.jalnenia.sheding.common.provider;

import android.support.v4.content.FileProvider;

public class AppUpdateProvider extends FileProvider {
}
