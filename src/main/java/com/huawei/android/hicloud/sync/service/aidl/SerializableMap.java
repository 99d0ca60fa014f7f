package com.huawei.android.hicloud.sync.service.aidl;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map through an intent or bundle extra, e.g. the local ids to delete per data type.
 */
public class SerializableMap<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The map, its keys and its values must all be serializable, or writing the extra fails.
     */
    private Map<K, V> map;

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }
}
