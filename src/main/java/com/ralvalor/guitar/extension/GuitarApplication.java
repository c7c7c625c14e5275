/*
 * Application class that, after the multidex base setup, calls the MoPub networking user-agent
 * lookup once at startup.
 */
package com.ralvalor.guitar.extension;

import android.support.multidex.MultiDexApplication;

import com.mopub.network.Networking;

public class GuitarApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Networking.getUserAgent(this);
    }
}
