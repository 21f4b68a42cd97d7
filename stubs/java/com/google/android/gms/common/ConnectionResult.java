// Stands in for Google Play services' com.google.android.gms.common.ConnectionResult (see
// GoogleApiClient): why a connection failed; the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
