// Stand-in for Google Analytics' HitBuilders (Play services are not served as a jar): builds an
// event hit as the parameter map Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        // Measurement Protocol parameter names
        private static final String PARAM_HIT_TYPE = "&t";
        private static final String PARAM_CATEGORY = "&ec";
        private static final String PARAM_ACTION = "&ea";
        private static final String PARAM_LABEL = "&el";

        private final Map<String, String> mParams = new HashMap<String, String>();

        public EventBuilder(String category, String action) {
            mParams.put(PARAM_HIT_TYPE, "event");
            mParams.put(PARAM_CATEGORY, category);
            mParams.put(PARAM_ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            mParams.put(PARAM_LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }
}
