package com.blankj.utilcode.util;

import java.io.File;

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
