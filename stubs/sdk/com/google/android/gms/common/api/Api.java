// Stand-in for Google Play services, which can't be had here: the key of an API added to a
// GoogleApiClient, typed by the options it takes.
package com.google.android.gms.common.api;

public final class Api<O> {
}
