package com.huawei.hwid.core.util;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Replaces each regular expression at an even index with the text after it.
     */
    public static String replace(String source, String[] patternsAndValues) {
        String result = source;
        // An odd last entry has no value and is ignored. Example: {"a+", "b"} turns "caat" into
        // "cbt".
        for (int i = 0; i + 1 < patternsAndValues.length; i += 2) {
            // quoteReplacement makes $ and \ in the value literal text.
            result = result.replaceAll(patternsAndValues[i],
                    java.util.regex.Matcher.quoteReplacement(patternsAndValues[i + 1]));
        }
        return result;
    }
}
