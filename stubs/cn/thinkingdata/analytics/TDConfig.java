// Stand-in for ThinkingData analytics' TDConfig (the SDK is not served here): the members this SDK calls.
package cn.thinkingdata.analytics;

import android.content.Context;

import java.util.TimeZone;

public class TDConfig {
    public enum ModeEnum { NORMAL }

    private final String appId;
    private TimeZone defaultTimeZone = TimeZone.getDefault();
    private ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId);
    }

    /** The key of the SDK instance that this config starts. */
    public String getName() {
        return appId;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        defaultTimeZone = timeZone;
    }

    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
