// Stand-in for ThinkingData analytics' TDAnalytics (not served here): starts the instances that
// keep what they are given, and keeps the settings it is handed.
package cn.thinkingdata.analytics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TDAnalytics {
    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    public static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    static ThinkingAnalyticsSDK defaultInstance;
    static DynamicSuperPropertiesTracker dynamicSuperProperties;
    public static long timeOffset;
    public static int thirdPartySharing;
    public static int autoTrack;
    public static boolean logEnabled;

    public static void init(TDConfig config) {
        ThinkingAnalyticsSDK sdk = sInstances.get(config.getName());
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.getName(), sdk);
        }
        defaultInstance = sdk;
    }

    /** Keeps the gap between the given server time and this device's clock. */
    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public static void login(String accountId) {
        if (defaultInstance != null) defaultInstance.accountId = accountId;
    }

    public static void enableThirdPartySharing(int types) {
        thirdPartySharing = types;
    }

    public static void enableAutoTrack(int types) {
        autoTrack = types;
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void setDynamicSuperProperties(DynamicSuperPropertiesTracker tracker) {
        dynamicSuperProperties = tracker;
    }
}
