/*
 * An empty abstract generic class whose type parameter M is bound to zzd<M>.
 */
package com.google.android.gms.internal.firebase_abt;

public abstract class zze<M extends zzd<M>, T> {
}
