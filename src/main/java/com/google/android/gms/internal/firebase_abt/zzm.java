/*
 * Holds four fixed int constants and shared zero-length arrays of several element types. It also
 * has one helper that counts how many times in a row an input reports 106.
 */
package com.google.android.gms.internal.firebase_abt;

import java.io.IOException;

public abstract class zzm {
    private static final int zzad;
    private static final int zzae;
    private static final int zzaf;
    private static final int zzag;
    private static final int[] zzah;
    private static final long[] zzai;
    private static final float[] zzaj;
    private static final double[] zzak;
    private static final boolean[] zzal;
    private static final String[] zzam;
    private static final byte[][] zzan;
    public static final byte[] zzao;

    static {
        zzad = 11;
        zzae = 12;
        zzaf = 16;
        zzag = 26;
        // An empty array has no elements to change, so one shared instance can serve as every
        // empty value of its type.
        zzah = new int[0];
        zzai = new long[0];
        zzaj = new float[0];
        zzak = new double[0];
        zzal = new boolean[0];
        zzam = new String[0];
        zzan = new byte[0][];
        zzao = new byte[0];
    }

    // Counts consecutive fields with tag 106 from the current position, then rewinds the input.
    public static final int zzb(zza input, int i) throws IOException {
        int startPos = input.getPosition();
        input.zzb(106);
        // The count starts at 1 before any check, so the result is never below 1; the argument i
        // is not read.
        int length = 1;
        while (input.zzd() == 106) {
            input.zzb(106);
            ++length;
        }
        input.zzb(startPos, 106);
        return length;
    }
}
