/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient. The real
 * client connects through the Google Play services app of a device, which this host lacks; this
 * one connects at once and, as the real client does, reports onConnected to its callbacks later
 * on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls onConnectionSuspended, whereas the real client calls it when its
         * service connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context _context;
    private final List<ConnectionCallbacks> _callbacks;
    private boolean _connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        _context = context;
        _callbacks = callbacks;
    }

    public Context getContext() {
        return _context;
    }

    public void connect() {
        _connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!_connected) {
                    return;
                }
                for (ConnectionCallbacks callbacks : _callbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /** A connection not yet reported is then never reported. */
    public void disconnect() {
        _connected = false;
    }

    public static final class Builder {
        private final Context _context;
        private final List<ConnectionCallbacks> _callbacks = new ArrayList<>();

        public Builder(Context context) {
            _context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            _callbacks.add(callbacks);
            return this;
        }

        /** Kept by no one: connecting here never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Location is the only API served, so there is nothing to record. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * This builds even when addApi was never called, unlike the Play services builder, which
         * rejects a client with no API.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(_context, new ArrayList<>(_callbacks));
        }
    }
}
