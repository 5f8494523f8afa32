// Stand-in for ThinkingData analytics' SDK instance (not served here): it sends nothing, and keeps
// what it is given (events with their properties, user properties, the login id) for a caller to read.
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ThinkingAnalyticsSDK {
    /** One tracked event. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public final List<Event> events = new ArrayList<>();
    public final JSONObject userProperties = new JSONObject();
    public String accountId;
    final TDConfig config;

    ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    /**
     * Unlike the ThinkingData SDK, which also adds its preset properties and the event time, this
     * stub records only the dynamic super properties and the given properties; where both have the
     * same key, the given property wins.
     */
    public void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        try {
            if (TDAnalytics.dynamicSuperProperties != null) {
                merge(TDAnalytics.dynamicSuperProperties.getDynamicSuperProperties(), all, true);
            }
            merge(properties, all, true);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        events.add(new Event(eventName, all));
    }

    public void user_set(JSONObject properties) {
        mergeUser(properties, true);
    }

    public void user_setOnce(JSONObject properties) {
        mergeUser(properties, false);
    }

    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.getDefaultTimeZone());
        return format.format(date);
    }

    private void mergeUser(JSONObject properties, boolean overwrite) {
        try {
            merge(properties, userProperties, overwrite);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void merge(JSONObject from, JSONObject into, boolean overwrite) throws JSONException {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (overwrite || !into.has(key)) into.put(key, from.get(key));
        }
    }
}
