/*
 * Stand-in for ThinkingData's TDPresetProperties (ThinkingAnalytics SDK), which no registry here
 * serves: the properties the SDK adds by itself, read from the device when asked for.
 */
package cn.thinkingdata.analytics;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

public class TDPresetProperties {

    /** Hours east of UTC, from the device's time zone. */
    public double zoneOffset;
    private final String bundleId;
    private final String deviceId;

    TDPresetProperties(String bundleId, String deviceId) {
        this.bundleId = bundleId;
        this.deviceId = deviceId;
        zoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    public JSONObject toEventPresetProperties() {
        // Builds only this subset of keys; the real SDK also reports things such as the network
        // type and the screen size.
        JSONObject json = new JSONObject();
        try {
            json.put("#bundle_id", bundleId);
            json.put("#device_id", deviceId);
            json.put("#os", "Android");
            json.put("#os_version", Build.VERSION.RELEASE);
            json.put("#manufacturer", Build.MANUFACTURER);
            json.put("#device_model", Build.MODEL);
            json.put("#system_language", Locale.getDefault().getLanguage());
            json.put("#zone_offset", zoneOffset);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
