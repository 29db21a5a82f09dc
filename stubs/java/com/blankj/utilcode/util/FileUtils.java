package com.blankj.utilcode.util;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for AndroidUtilCode's FileUtils: the size of a folder and emptying it. A folder that
 * does not exist has length 0.
 */
public final class FileUtils {
    public static long getDirLength(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        long length = 0;
        if (files != null) {
            for (File file : files) {
                length += file.isDirectory() ? getDirLength(file.getPath()) : file.length();
            }
        }
        return length;
    }

    public static String getDirSize(String dirPath) {
        long size = getDirLength(dirPath);
        if (size < 1024) {
            return String.format(Locale.getDefault(), "%.3fB", (double) size);
        } else if (size < 1048576) {
            return String.format(Locale.getDefault(), "%.3fKB", size / 1024.0);
        } else if (size < 1073741824) {
            return String.format(Locale.getDefault(), "%.3fMB", size / 1048576.0);
        }
        return String.format(Locale.getDefault(), "%.3fGB", size / 1073741824.0);
    }

    public static boolean deleteAllInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleted &= deleteAllInDir(file.getPath());
                }
                deleted &= file.delete();
            }
        }
        return deleted;
    }
}
