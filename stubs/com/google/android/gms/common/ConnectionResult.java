// Stand-in for Play services' ConnectionResult (the SDK can't be had here); used as a type only.
package com.google.android.gms.common;

public final class ConnectionResult {
}
