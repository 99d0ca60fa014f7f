package com.example.android.notepad.cachepool;

/**
 * Builds cache values from the full key list passed to CachePool.get.
 */
public interface Generator<T> {
    /**
     * @param keys
     *            用于产生<code>T</code>类对象
     * @return T类对象
     */
    public T generate(Object... keys);

    /**
     * 接受的参数数目
     */
    public int getKeysLength();
}
