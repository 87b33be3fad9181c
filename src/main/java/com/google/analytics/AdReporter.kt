/*
 * Collects device, purchase and play data into a JSON body and posts it to an ad-report URL read
 * from app metadata, and stores events locally through sendEvent. requestConfig parses the
 * caller's JSON and posts it with no tags. ConfigCallback then turns the reply, or the stored
 * config on failure, into an event plus the ConfigConstant text handed back to the caller.
 * postTagRequest separately posts the tracker distinct id and any stored account id. The debug
 * flag picks the *_debug metadata keys in both posting paths.
 */
package com.google.analytics

import com.plugin.analytics.AnalyticsControl
import com.plugins.lib.base.NetWorkHelper
import com.plugins.lib.base.NetWorkListener
import com.plugins.lib.base.OnCallBackListener
import com.plugins.lib.base.kotlin.AppUtil
import com.plugins.lib.base.kotlin.toJson
import org.json.JSONArray
import org.json.JSONObject

object AdReporter
{
    // Evaluated once, on the first hasAdSdk call: true only if enabled and the named class can be
    // loaded, and later changes to either are not seen.
    private val adSdkAvailable by lazy {
        enabled && AppUtil.canGetClass("com.plugin.sdk.AdController")
    }

    private var enabled = true

    fun isEnabled() = enabled

    fun hasAdSdk() = adSdkAvailable

    // Synchronized, so concurrent callers cannot interleave the store and counter steps. The debug
    // path and the no-ad-SDK path both save the plain JSON, reset and flush, and differ only in
    // the flag given to saveJsonWithFlag (false in debug). With the ad SDK present, only the
    // flagged save and the reset run, with no flush.
    @Synchronized
    fun sendEvent(debug: Boolean, json: JSONObject)
    {
        if (debug)
        {
            LocalStore.saveJson(json)
            LocalStore.saveJsonWithFlag(json,false)
            EventCounter.reset()
            EventCounter.flush()
        }
        else if (hasAdSdk())
        {
            LocalStore.saveJsonWithFlag(json,true)
            EventCounter.reset()
        }
        else
        {
            LocalStore.saveJson(json)
            LocalStore.saveJsonWithFlag(json,true)
            EventCounter.reset()
            EventCounter.flush()
        }
    }

    fun requestConfig(debug:Boolean,requestJson:String?,callBack:OnCallBackListener)
    {
        // Falls back to an empty object when the input is missing or not valid JSON
        val json = runCatching { JSONObject(requestJson!!) }.getOrDefault(JSONObject())
        // Sends an empty tag list, and wraps the callback so the reply is stored and reported
        // before the caller receives the config text.
        postAdReport(debug,json, emptyList(), ConfigCallback(callBack))
    }

    fun postAdReport(debug: Boolean,json:JSONObject?,tags:List<String>?,listener:NetWorkListener?)
    {
        // A non-null json is filled in place, so the caller's object gains these keys. Each put
        // has its own runCatching, so one failing getter still leaves the other fields in the
        // body.
        val body = json ?: JSONObject()
        body.runCatching { put("os",AppUtil.getDeviceOS().lowercase()) }
        body.runCatching { put("os_ver",AppUtil.getSysVersion().lowercase()) }
        body.runCatching { put("product",AppUtil.getPhoneBrand().lowercase()) }
        body.runCatching { put("device_name",AppUtil.getPhoneMode().lowercase()) }
        body.runCatching { put("lan",AppUtil.getSystemLanguage().lowercase()) }
        body.runCatching { put("time_zone",AppUtil.getCurrentTimeZone()) }
        body.runCatching { put("sdk_ver",AppUtil.getPluginVersionName()) }
        body.runCatching { put("sdk_code",AppUtil.getPluginVersionCode()) }
        body.runCatching { put("distinct", AnalyticsControl.getUserDistinctId())}
        body.runCatching { put("purchase_count",LocalStore.getPurchaseCount())}
        body.runCatching { put("purchase_sum",LocalStore.getPurchaseSum())}
        body.runCatching { put("playday",LocalStore.getPlayDay())}
        body.runCatching { put("device_id",ThinkingTracker.getDeviceId2())}
        body.runCatching { put("tags", JSONArray(tags))}
        val url = NetWorkHelper.log1(AppUtil.getMetaString(if (debug) "url_ad_debug" else "url_ad"))
        NetWorkHelper.makeHttpPostRequest(url, true, body, listener)
    }

    fun postTagRequest(debug: Boolean,listener:NetWorkListener)
    {
        val url = AppUtil.getMetaString(if (debug) "url_tag_debug" else "url_tag")
        val json = JSONObject()
        // One runCatching covers both puts, so if the distinct id put throws, accountId is skipped
        // too; accountId is only added when non-empty.
        json.runCatching {
            put("taDistinctId",ThinkingTracker.getDistinctId2())
            val account = LocalStore.getAccountId()
            if (account.isNotEmpty())
            {
                put("accountId",account)
            }
        }
        NetWorkHelper.makeHttpPostRequest(NetWorkHelper.log1(url), false, json, listener)
    }

    class ConfigCallback(private val callback: OnCallBackListener) : NetWorkListener
    {
        // On failure the last stored config stands in for the reply; the caller gets the
        // ConfigConstant object as text, or null when that key is missing.
        override fun onRequestFailed(code: Int, msg: String?)
        {
            log("GameConst.failed:code=$code,msg=$msg")
            val json = LocalStore.getConfigJson().toJson()
            sendEvent(false, json)
            val configConstant = json.optJSONObject("ConfigConstant")
            val configText = configConstant?.toString()
            callback.onCallBack(configText)
        }

        override fun onRequestSuccess(result: String)
        {
            log("GameConst.success")
            // The stored config is only replaced when the response parses as JSON
            val parsed = runCatching {
                val obj = JSONObject(result)
                LocalStore.saveConfig(result)
                obj
            }
            val json = parsed.getOrDefault(LocalStore.getConfigJson().toJson())
            sendEvent(false, json)
            val configConstant = json.optJSONObject("ConfigConstant")
            val configText = configConstant?.toString()
            callback.onCallBack(configText)
        }
    }

    fun log(msg:Any?)
    {
        LogHelper.log("Network", msg)
    }

}
