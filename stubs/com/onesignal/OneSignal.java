/*
 * Stand-in for the OneSignal 3.x SDK (com.onesignal.OneSignal). The real client sends every call
 * to OneSignal's own servers and registers through Google Play services, neither of which this
 * host may reach. This one keeps the tags it is sent, as sent, for getTags, and reports no ids,
 * since no push service here ever gives some.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {
        private Builder() {
        }

        /**
         * Does nothing here, where the OneSignal SDK's init starts its registration.
         */
        public void init() {
        }
    }

    private static final JSONObject _tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** No push service registers here, so the handler is never called. */
    public static void idsAvailable(IdsAvailableHandler handler) {
    }

    public static void sendTag(String key, String value) {
        synchronized (_tags) {
            try {
                _tags.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendTags(JSONObject keyValues) {
        synchronized (_tags) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    _tags.put(key, keyValues.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls the handler at once on this thread with a copy of the kept tags, where the OneSignal
     * SDK answers asynchronously.
     */
    public static void getTags(GetTagsHandler handler) {
        JSONObject tags;
        synchronized (_tags) {
            try {
                tags = new JSONObject(_tags.toString());
            } catch (JSONException e) {
                tags = null;
            }
        }
        handler.tagsAvailable(tags);
    }
}
