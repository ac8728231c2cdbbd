/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: the type of an API
 * (such as LocationServices.API) added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

/**
 * Neither generic nor carrying options, unlike the Play services Api<O>.
 */
public final class Api {
}
