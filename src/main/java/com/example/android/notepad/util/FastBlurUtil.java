package com.example.android.notepad.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stack blur: each pixel becomes the average of its neighbours within radius, weighted by
 * (radius + 1 - distance), along rows and then along columns.
 */
public final class FastBlurUtil {
    private FastBlurUtil() {
    }

    /**
     * @param canReuseInBitmap blur sentBitmap itself when it is mutable, else a copy
     * @param context unused; kept for the callers
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap,
            Context context) {
        // With no bitmap or a radius below 1, the input is returned as is, not copied.
        if (sentBitmap == null || radius < 1) {
            return sentBitmap;
        }
        // A copy needs a config. ARGB_8888 stands in when the bitmap reports none.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888
                        : sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return bitmap;
        }
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows are blurred into tmp, then columns are blurred back into pix: len = h, lines = w,
        // step w, lineStep 1.
        blurPass(pix, tmp, w, h, 1, w, radius);
        blurPass(tmp, pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs `lines` lines of `len` pixels each; step is the distance between neighbours on a
     * line and lineStep between lines.
     */
    private static void blurPass(int[] src, int[] dst, int len, int lines, int step, int lineStep,
            int radius) {
        // Sum of the weights. For radius 2 they are 1, 2, 3, 2, 1, which totals 9 = 3 * 3.
        int div = (radius + 1) * (radius + 1);
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0;
                long r = 0;
                long g = 0;
                long b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Past an edge the nearest edge pixel is repeated, so borders don't darken.
                    int p = src[base + Math.min(len - 1, Math.max(0, i + k)) * step];
                    int weight = radius + 1 - Math.abs(k);
                    // The unsigned shift keeps alpha in 0..255 when the pixel's top bit is set.
                    a += ((p >>> 24) & 0xff) * weight;
                    r += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                }
                dst[base + i * step] = (int) (a / div) << 24 | (int) (r / div) << 16
                        | (int) (g / div) << 8 | (int) (b / div);
            }
        }
    }
}
