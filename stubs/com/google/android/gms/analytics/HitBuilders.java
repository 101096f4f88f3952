/*
 * Stands in for Google Analytics' HitBuilders (com.google.android.gms.analytics), which is not
 * served here. Only the screen-view hit this app builds.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
