package com.google.android.gms.common.api;

/** Stand-in for Play services' Api token, with its options type O. */
public final class Api<O> {
}
