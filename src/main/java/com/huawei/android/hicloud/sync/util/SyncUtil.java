package com.huawei.android.hicloud.sync.util;

import com.huawei.android.hicloud.sync.constant.SyncConstant;

import java.util.List;

/**
 * Small helpers of the sync client.
 */
public class SyncUtil {
    private SyncUtil() {
    }

    /**
     * A batch size outside 1 to BATCH_NUM falls back to BATCH_NUM.
     */
    public static int checkBatchNum(int batchNum) {
        // Example: 0, -5 and BATCH_NUM + 1 all give BATCH_NUM, while BATCH_NUM itself is kept.
        if (batchNum <= 0 || batchNum > SyncConstant.Constant.BATCH_NUM) {
            return SyncConstant.Constant.BATCH_NUM;
        }
        return batchNum;
    }

    public static boolean intToBoolean(int value) {
        // Any non-zero value is true, not just 1.
        return value != 0;
    }

    public static boolean listIsEmpty(List<?> list) {
        // A null list counts as empty.
        return list == null || list.isEmpty();
    }
}
