package com.plugins.lib.base.kotlin

import org.json.JSONObject

// Never throws: null, blank or malformed text gives an empty object.
fun String?.toJson(): JSONObject = runCatching { JSONObject(this!!) }.getOrDefault(JSONObject())
