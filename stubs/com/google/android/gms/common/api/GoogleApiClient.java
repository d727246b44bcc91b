// Stand-in for Play services' GoogleApiClient (the SDK can't be had here); used as a type only.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
