/*
 * Stand-in for the vendor OS framework's com.huawei.tmr.util.TMRManagerProxy, which finds phone
 * numbers and dates/times in a text. Phone numbers come from the framework's Linkify, dates and
 * times from the natty date parser.
 */
package com.huawei.tmr.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.joestelmach.natty.DateGroup;
import com.joestelmach.natty.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TMRManagerProxy {
    /** The kind of match reported by getTime. */
    private static final int TYPE_DATE_TIME = 1;

    /**
     * Where phone numbers stand in text: {count, start0, end0, start1, end1, ...}, ends exclusive.
     * The country is the one Linkify assumes (the default locale's).
     */
    public static int[] getMatchedPhoneNumber(String text, String country) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.PHONE_NUMBERS);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        Arrays.sort(spans, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan a, URLSpan b) {
                return spannable.getSpanStart(a) - spannable.getSpanStart(b);
            }
        });
        int[] result = new int[1 + 2 * spans.length];
        result[0] = spans.length;
        for (int i = 0; i < spans.length; i++) {
            result[1 + 2 * i] = spannable.getSpanStart(spans[i]);
            result[2 + 2 * i] = spannable.getSpanEnd(spans[i]);
        }
        return result;
    }

    /**
     * Where dates and times stand in text: {count, type0, start0, end0, type1, ...}, ends
     * inclusive. Digits inside a phone number are no date.
     */
    public static int[] getTime(String text) {
        List<int[]> found = new ArrayList<>();
        int[] phones = getMatchedPhoneNumber(text, null);
        int from = 0;
        for (DateGroup group : parse(text, new Date())) {
            int start = text.indexOf(group.getText(), from);
            if (start < 0 || group.getText().isEmpty()) {
                continue;
            }
            from = start + group.getText().length();
            boolean inPhone = false;
            for (int i = 0; phones != null && i < phones[0]; i++) {
                inPhone |= start < phones[2 + 2 * i] && from > phones[1 + 2 * i];
            }
            if (!inPhone) {
                found.add(new int[] {TYPE_DATE_TIME, start, from - 1});
            }
        }
        int[] result = new int[1 + 3 * found.size()];
        result[0] = found.size();
        for (int i = 0; i < found.size(); i++) {
            System.arraycopy(found.get(i), 0, result, 1 + 3 * i, 3);
        }
        return result;
    }

    /**
     * The dates a time expression names, seen from now: one, or two for a range; empty when it
     * names none.
     */
    public static Date[] convertDate(String text, long now) {
        List<DateGroup> groups = parse(text, new Date(now));
        if (groups.isEmpty()) {
            return new Date[0];
        }
        List<Date> dates = groups.get(0).getDates();
        return dates.toArray(new Date[dates.size()]);
    }

    private static List<DateGroup> parse(String text, Date reference) {
        if (text == null || text.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return new Parser().parse(text, reference);
    }
}
