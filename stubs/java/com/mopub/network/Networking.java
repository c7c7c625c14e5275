/*
 * Stand-in for the MoPub ad SDK's Networking class, which is not served: only getUserAgent,
 * the one member GuitarApplication calls. It answers the system's http.agent property.
 */
package com.mopub.network;

import android.content.Context;

public class Networking {

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }
}
