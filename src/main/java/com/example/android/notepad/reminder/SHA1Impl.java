package com.example.android.notepad.reminder;

public class SHA1Impl {
    /**
     * Compute SHA1 hash of the specified block of data
     * 
     */
    static void computeHash(int[] arrW) {

        // initialize for current 512 bit block
        int a = arrW[82];
        int b = arrW[83];
        int c = arrW[84];
        int d = arrW[85];
        int e = arrW[86];

        // Perform 4 rounds of 20 operations each.
        int val = 0;
        // Expands the 16 block words to 80, each being a rotate-left by 1 of the XOR of four
        // earlier words.
        for (int i = 16; i < 80;) {
            val = arrW[i - 3] ^ arrW[i - 8] ^ arrW[i - 14] ^ arrW[i - 16];
            arrW[i++] = val << 1 | val >>> 31;
        }

        // The four 20-step rounds differ only in the mixing function and constant. The
        // e←d←c←rot30(b)←a←val shift order must be kept.
        for (int i = 0; i < 20;) {
            val = (a << 5 | a >>> 27) + (b & c | ~b & d) + (arrW[i] + e + 0x5A827999);
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = val;
            i++;
        }
        for (int i = 20; i < 40;) {
            val = (a << 5 | a >>> 27) + (b ^ c ^ d) + (arrW[i] + e + 0x6ED9EBA1);
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = val;
            i++;
        }
        for (int i = 40; i < 60;) {
            val = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + (arrW[i] + e - 0x70E44324);
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = val;
            i++;
        }

        for (int i = 60; i < 80;) {
            val = (a << 5 | a >>> 27) + (b ^ c ^ d) + (arrW[i] + e - 0x359D3E2A);
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = val;
            i++;
        }

        // add result to partial results
        arrW[82] += a;
        arrW[83] += b;
        arrW[84] += c;
        arrW[85] += d;
        arrW[86] += e;
    }

    /**
     * Update current hash with more data. If a block is completed due to this,
     * compute its current value.
     * <p>
     * Notice: We do not set the last 64 bit number the total length of the data
     * here. So if the data we want to hash is only the first part of the whole
     * data set, it works well : hash = update(first part data) +
     * update(rest of the data) + doFinal() If we insist to treat the firt part
     * data as the whole data, we change to : digest.update(all first part data)
     * digest.doFinal() digest.reset() digest.update(rest of the data)
     * digest.doFinal() ...
     */
    static void updateHash(int[] intArray, byte[] byteInput, int from, int len) {
        // len is used as the inclusive index of the last byte, so the byte count is len - from +
        // 1.
        int bIndex = intArray[81];
        int bOffset = from;

        int idx = bIndex >> 2;
        int intOffset = bIndex & 3;

        // New position = old position + byte count, mod 64. Example: position 62 with bytes 0..4
        // (5 bytes) gives 67 & 63 = 3.
        intArray[81] = (bIndex + len - bOffset + 1) & 63;
        // A partially filled word from a previous call is completed byte by byte, big-endian,
        // before whole words are read.
        if (intOffset != 0) {

            for (; bOffset <= len && intOffset < 4; intOffset++, bOffset++) {
                // 3 - intOffset << 3 parses as (3 - intOffset) * 8, so the first byte goes into
                // the top 8 bits.
                intArray[idx] |= ((byteInput[bOffset] & 255) << (3 - intOffset << 3));
            }

            if (intOffset == 4) {
                idx++;
                // Sixteen words fill one 64-byte block, so it is hashed immediately and filling
                // restarts at word 0.
                if (idx == 16) {
                    computeHash(intArray);
                    idx = 0;
                }
            }

            if (bOffset > len) {
                return;
            }
        }

        int fullInts = (len - bOffset + 1) >> 2;
        for (int i = 0; i < fullInts; i++) {
            intArray[idx] = (byteInput[bOffset++] & 255) << 24 | (byteInput[bOffset++] & 255) << 16
                    | (byteInput[bOffset++] & 255) << 8 | (byteInput[bOffset++] & 255);
            idx++;
            if (idx >= 16) {
                computeHash(intArray);
                idx = 0;
            }
        }

        // The 1-3 leftover bytes start a new word. The next call continues it through the
        // intOffset path.
        int remain = len - bOffset + 1;
        if (remain != 0) {
            // Plain assignment clears stale bits left over from an earlier block before ORing in
            // later bytes.
            intArray[idx] = (byteInput[bOffset] & 255) << 24;
            if (remain == 1) {
                return;
            }
            intArray[idx] |= (byteInput[bOffset + 1] & 255) << 16;

            if (remain == 2) {
                return;
            }
            intArray[idx] |= (byteInput[bOffset + 2] & 255) << 8;

        }
    }
}
