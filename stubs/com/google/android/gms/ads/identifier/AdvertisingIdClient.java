// Stand-in for Google Play services' AdvertisingIdClient, which on a device binds to Play
// services. The device's advertising ID here is a random UUID, made once and kept in the app's
// SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    public static class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences preferences = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = preferences.getString("adid_key", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("adid_key", id).commit();
            }
            return new Info(id);
        }
    }
}
