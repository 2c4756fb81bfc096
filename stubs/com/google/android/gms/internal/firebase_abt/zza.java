package com.google.android.gms.internal.firebase_abt;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

// Stand-in for the Google library's internal coded input that zzm reads; it hands on to
// protobuf-javanano's CodedInputByteBufferNano.
public final class zza {
    private final CodedInputByteBufferNano input;

    public zza(byte[] buffer) {
        input = CodedInputByteBufferNano.newInstance(buffer);
    }

    public int getPosition() {
        return input.getPosition();
    }

    /** Reads the next tag, or 0 at the end of the input. */
    public int zzd() throws IOException {
        return input.readTag();
    }

    /** Skips the field whose tag has just been read. */
    public boolean zzb(int tag) throws IOException {
        return input.skipField(tag);
    }

    /** Goes back to a position just after the given tag, reading that tag again. */
    public void zzb(int position, int tag) throws IOException {
        input.rewindToPosition(position - CodedOutputByteBufferNano.computeRawVarint32Size(tag));
        input.readTag();
    }
}
