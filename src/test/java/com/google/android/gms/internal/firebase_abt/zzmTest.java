/*
 * Checks that zzm.zzb returns 3 for the run of tag-106 fields described below. It also checks that
 * the zza position is left unchanged, so reading resumes where the count began.
 */
package com.google.android.gms.internal.firebase_abt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class zzmTest {
    @Test
    public void countsConsecutiveTag106FieldsAndRewinds() throws Exception {
        // Three length-delimited fields of tag 106, then a varint field of tag 8.
        zza input = new zza(new byte[] {106, 1, 'a', 106, 2, 'b', 'c', 106, 0, 8, 5});
        assertEquals(106, input.zzd());
        int start = input.getPosition();

        assertEquals(3, zzm.zzb(input, 106));

        assertEquals(start, input.getPosition());
        input.zzb(106);
        assertEquals(106, input.zzd());
    }
}
