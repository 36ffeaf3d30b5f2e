package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-ID client (a host service, not rebuilt): the ID
 * is a random one, made on the first call and kept for the install.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = pref.getString("id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("id", id).commit();
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
