/*
 * Caches generated objects in nested hash maps, one map level per key, so a tuple of keys leads
 * through the maps to a single value. On a miss the value comes from a Generator and is stored at
 * the last level. That Generator is either the one given to the constructor or one passed with the
 * call. Each get can also record its result in a held slot, either replacing what was held before
 * or pairing with it.
 */
package com.example.android.notepad.cachepool;

import com.example.android.notepad.logUtil.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存池，类似享元模式
 * 
 */
public class CachePool<T> {
    /**
     * Holds the last recorded result, or nested two-element arrays of previous and new results.
     */
    private Object mCurrent = null;

    private Map<Object, Object> mCache = new HashMap<Object, Object>();

    private Generator<T> mGenerator;

    private static final String TAG = "CachePool";

    /**
     * Expected number of keys per lookup, which is also the nesting depth.
     */
    private int mLevel = 1;

    public static final int CACHE_FLAG_HOLDING_CLEAR_PREVIOUS = 1;

    public static final int CACHE_FLAG_HOLDING_NOT_CLEAR_PREVIOUS = 1 << 1;

    /**
     * Equals 3, the two flags above combined, and means the result is not recorded.
     */
    public static final int CACHE_FLAG_HOLDING_NOT_HOLDING = 1 << 1 | 1;

    public CachePool(Generator<T> g, int level) {
        if (level < 1) {
            throw new IllegalArgumentException("The depth must be greater than 1,"
                    + "that means we need to use a cache pool!");
        }
        if (g == null) {
            throw new IllegalArgumentException("The generator must not be null,"
                    + "if you attempt to use a cache pool!");
        }
        init(g, level);
    }

    public void clear() {
        if (this.mCache != null) {
            this.mCache.clear();
        }
        this.mCurrent = null;
    }

    @SuppressWarnings("unchecked")
    public T get(Object... keys) {
        // Uses the default generator and does not record the result.
        return get(null, CACHE_FLAG_HOLDING_NOT_HOLDING, keys);
    }

    @SuppressWarnings("unchecked")
    public T get(Generator<T> g, int holdingFlag, Object... keys) {
        if (keys == null) {
            return null;
        }
        T result = null;
        final int lastedTier;
        final int leave;
        int level = this.mLevel;
        final int length = keys.length;
        final Generator<T> generatorCanUse; /* 实际使用的生成器 */
        // When the key count differs from the level, the key count sets the depth instead, so one
        // pool can hold paths of different lengths; the mismatch is only logged.
        if (level != length) {
            Log.i(TAG, "The keys' format is not fit for the current cache level!");
            leave = lastedTier = length;
        } else {
            leave = lastedTier = level;
        }
        if (g == null) {
            generatorCanUse = this.mGenerator;
        } else {
            generatorCanUse = g;
        }

        int i = 0;
        Map parent = this.mCache; // level 1
        // Example with two keys a and b: the loop runs once, finds or creates the map under a, and
        // leaves i at 1, so the lookup and store below both use b.
        for (i = 0; i < lastedTier - 1; i++) { // level 2 to lastedtier
            Map child = (Map) parent.get(keys[i]);
            if (child == null) {
                child = new HashMap<Object, T>();
                parent.put(keys[i], child);
            }
            parent = child;
        }

        result = (T) parent.get(keys[leave - 1]);
        // A stored null counts as a miss, so a generator that returns null runs again on every
        // call.
        if (result == null) {
            if (keys.length != generatorCanUse.getKeysLength()) {
                // 生成器与当前缓存池不符合
                Log.i(TAG, "The generator " + generatorCanUse + "  is not "
                        + "fit for the current cache!");
            }
            result = generatorCanUse.generate(keys);
            synchronized (parent) {
                parent.put(keys[i], result);
            }
        }
        this.setHoldingData(result, holdingFlag);
        return result;
    }

    private void init(Generator<T> g, int level) {
        this.mGenerator = g;
        this.mLevel = level;
        mCache = new HashMap<Object, Object>();
    }

    public void setHoldingData(Object data, int flags) {
        boolean clearPrevious = false;
        switch (flags) {
        case CACHE_FLAG_HOLDING_CLEAR_PREVIOUS:
            clearPrevious = true;
            break;
        case CACHE_FLAG_HOLDING_NOT_CLEAR_PREVIOUS:
            clearPrevious = false;
            break;
        case CACHE_FLAG_HOLDING_NOT_HOLDING:
            return;
        default:
            throw new IllegalArgumentException("the flags: " + flags + "is illegal");
        }
        if (clearPrevious) {
            this.mCurrent = data;
        } else {
            // Starting from null, NOT_CLEAR with A and then B leaves {{null, A}, B}.
            Object tem = mCurrent;
            mCurrent = new Object[] { tem, data };
        }
    }
}
