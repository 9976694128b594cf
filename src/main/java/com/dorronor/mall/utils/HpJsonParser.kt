package com.dorronor.mall.utils

import com.dorronor.common.utils.Api
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Reads the client/index/index answer: the modules in server order, the customer-service phone and
 * the list data by key. parse also stores the city the server found for the location in
 * Api.CITY_ID ("0" when that city is not open yet).
 */
object HpJsonParser {
    class HpModule(val module: String, val element: JsonElement)

    fun parse(json: String): List<HpModule> {
        val data = data(json)
        Api.CITY_ID = data.get("city_id")?.takeUnless { it.isJsonNull }?.asString ?: "0"
        return data.getAsJsonArray("modules")?.map {
            val o = it.asJsonObject
            HpModule(o.get("module").asString, o.get("element"))
        } ?: emptyList()
    }

    fun parsePhone(json: String): String? =
        data(json).get("phone")?.takeUnless { it.isJsonNull }?.asString

    fun parseListItem(json: String): Map<String, JsonElement> =
        data(json).getAsJsonObject("list")?.entrySet()?.associate { it.key to it.value } ?: emptyMap()

    private fun data(json: String): JsonObject {
        val answer = JsonParser.parseString(json).asJsonObject
        val error = answer.get("error")?.asInt ?: -1
        check(error == 0) { answer.get("message")?.toString() ?: "error $error" }
        return answer.getAsJsonObject("data")
    }
}
