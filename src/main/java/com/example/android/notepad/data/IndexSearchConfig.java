/*
 * Registers the notes table for full-text indexing by calling a static
 * createIndexSearchParser(String, String[]) on a class looked up by name at runtime, passing this
 * app's package name and the table list. Because the lookup is reflective, the app still runs
 * where that class is absent; each reflective failure is logged as a warning and the method
 * returns normally.
 */
package com.example.android.notepad.data;

import com.example.android.notepad.logUtil.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 搜索模块配置
 *
 */
public class IndexSearchConfig {

    /**
     * log tag
     */
    public static final String TAG = "IndexSearchConfig";
    /**
     * 全文索引包名
     */
    private static final String PKG_NAME = "com.example.android.notepad";
    /**
     * 数据表名
     */
    private static final String[] TABLES = {"notes"};
    /**
     * 类名
     */
    private static final String INDEX_SEARCH_PARSER_CLASS_NAME = "com.huawei.indexsearch.IndexSearchParser";
    /**
     * 方法名
     */
    private static final String CREATE_INDEX_SEARCH_PARSER_METHOD = "createIndexSearchParser";

    private static final Object lock = new Object();

    /**
     * create the index search parser for the note tables
     */
    public static void createNotePadIndexSearchParser() {
        // Runs concurrent calls one at a time, so parser creation is never invoked in parallel.
        synchronized (lock) {

            try {
                Class<?> cls = Class.forName(INDEX_SEARCH_PARSER_CLASS_NAME);
                Method method = cls.getMethod(CREATE_INDEX_SEARCH_PARSER_METHOD, String.class, String[].class);
                // The target is a static method, so the receiver argument cls is ignored by
                // invoke.
                method.invoke(cls, PKG_NAME, TABLES);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "error:" + e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "error:" + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.w(TAG, "error:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "error:" + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.w(TAG, "error:" + e.getMessage());
            }

        }
    }
}
