/*
 * Reads and writes typed values in named SharedPreferences files, which are always opened with
 * MODE_MULTI_PROCESS. Every method first checks the context. A null context makes a getter return
 * the caller's default and makes a setter or clear do nothing. Getters return the default when the
 * key is absent. Setters and clears commit, which writes synchronously before returning and
 * ignores the boolean result. The clear methods wipe a whole file, either keeping only the account
 * key or keeping nothing.
 */
package com.jalnenia.sheding.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @describe：SharedPreferences工具类
 */
public class PrefsUtil {

    // String类型的get与set
    public static String getString(Context context, String fileName, String key, String value) {

        // With no context, the caller's default comes back unchanged.
        if(context == null){
            return value;
        }

        // s starts as the default, so it is also the result when sp is null.
        String s = value;
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            // A key that holds a non-string value makes SharedPreferences throw a
            // ClassCastException instead of returning the default.
            s = sp.getString(key, value);
        }

        return s;
    }

    /**
     * A null value removes the key, because the editor treats a null string as a removal.
     */
    public static void setString(Context context, String fileName, String key,
                                 String value) {

        if(context == null){
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // The write finishes on the calling thread before the method returns. A failed write
            // goes unreported because the boolean result is dropped.
            editor.commit();
        }
    }

    // boolean类型的get与set
    public static boolean getBoolean(Context context, String fileName, String key,
                                     boolean value) {

        if(context == null){
            return value;
        }

        boolean b = value;
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            b = sp.getBoolean(key, value);
        }
        return b;
    }

    /**
     * Follows the same guard, open, put and commit pattern as setString.
     */
    public static void setBoolean(Context context, String fileName, String key,
                                  boolean value) {

        if(context == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Behaves like getBoolean: same file mode, same null-context default and same fallback when
     * the key is absent.
     */
    public static boolean getBooleanMULTI(Context context, String fileName,
                                          String key, boolean value) {
        boolean b = value;

        if(context == null){
            return value;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            b = sp.getBoolean(key, value);
        }
        return b;
    }

    /**
     * Behaves like setBoolean, with the same mode and a synchronous commit.
     */
    public static void setBooleanMULTI(Context context, String fileName, String key,
                                       boolean value) {

        if(context == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    // int类型的get与set
    public static int getInt(Context context, String fileName, String key, int value) {
        // Example: if the key was saved with setString, for instance as "5", this read throws a
        // ClassCastException instead of returning 5 or the default.
        int s = value;
        if(context == null){
            return s;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            s = sp.getInt(key, value);
        }

        return s;
    }

    public static void setInt(Context context, String fileName, String key, int value) {

        if(context == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Declares throws Exception although the body only reads a string. Callers must still catch it
     * or declare it.
     */
    public static String getPassword(Context context, String fileName, String key,
                                     String value) throws Exception {

        if(context == null){
            return value;
        }

        String password = value;
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            password = sp.getString(key, value);
        }

        return password;
    }

    /**
     * Stores the value exactly as passed, like setString.
     */
    public static void setPassword(Context context, String fileName, String key, String value) {

        if(context == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    // 清除指定文件名的sp，保留账号
    public static void clearFile(Context context, String fileName, String phone) {

        if(context == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // Everything in the file is removed, then only the account key is written back with
            // phone.
            editor.clear();
            // The Editor applies clear before the puts in the same commit, whatever the call
            // order. After clearFile(ctx, "userInfo", p), that file holds only account = p, and
            // reading token returns the caller's default.
            editor.putString("account", phone);
            editor.commit();
        }
    }

    // 清除指定文件名的sp
    public static void clearFile2(Context context, String fileName) {

        if(context == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // Removes every key in the file, account included.
            editor.clear();
            // After this commit, every getter on this file returns its default until a value is
            // written again.
            editor.commit();
        }
    }
}
