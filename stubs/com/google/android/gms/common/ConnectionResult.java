/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, the outcome
 * handed to a failed connection. This host has no Google Play services app, so the stand-in
 * client never fails and nothing is built here.
 */
package com.google.android.gms.common;

/**
 * Empty, unlike the Play services class, which carries an error code and resolution.
 */
public class ConnectionResult {
}
