package com.google.android.gms.internal.firebase_abt;

// Stand-in for the Google library's internal message base class that zze names; it holds nothing.
public abstract class zzd<M extends zzd<M>> {
}
