/*
 * Keeps a process-wide registry of match rules grouped by a type key, plus the root directory used
 * to build local file paths for them. Blank or missing types fall back to one default key, and
 * keys are trimmed before use. Each type maps to a copy-on-write list inside a concurrent map, so
 * callers can read while other threads add.
 */
package com.garrora.xes.app.web.utils

import com.garrora.xes.app.web.model.MatchRuleModelItem
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

object OffLineLoadManager {
    var rootPath: String = ""

    private val matchRuleTypeMap = ConcurrentHashMap<String, CopyOnWriteArrayList<MatchRuleModelItem>>()

    private const val DEFAULT_MATCH_RULE_TYPE = "default_match_rule_type"

    @JvmOverloads
    @JvmStatic
    fun getMatchRuleListByType(type: String? = DEFAULT_MATCH_RULE_TYPE): List<MatchRuleModelItem>? {
        // Null, empty or whitespace-only types map to the default key; for example " web " is
        // looked up as "web".
        val type = if (type != null && !type.trim().isBlank()) type.trim() else {
            DEFAULT_MATCH_RULE_TYPE
        }
        return matchRuleTypeMap[type]
    }

    @JvmOverloads
    @JvmStatic
    fun addMatchRuleByType(matchRuleModelItem: MatchRuleModelItem, type: String = DEFAULT_MATCH_RULE_TYPE) {
        val type = if (type.isBlank()) DEFAULT_MATCH_RULE_TYPE else type.trim()
        val matchRuleModels = matchRuleTypeMap.getOrPut(type) { CopyOnWriteArrayList() }
        // addIfAbsent tests with equals, so a rule with the same identity but a different priority
        // is not added again.
        matchRuleModels.addIfAbsent(matchRuleModelItem)
    }

    @JvmOverloads
    @JvmStatic
    fun addMatchRuleByType(matchRuleModelItemList: List<MatchRuleModelItem>, type: String = DEFAULT_MATCH_RULE_TYPE) {
        for (matchRuleModelItem in matchRuleModelItemList) {
            addMatchRuleByType(matchRuleModelItem, type)
        }
    }

    @JvmStatic
    fun getFilePath(item:MatchRuleModelItem, subUrl:String):String{
        // subUrl is appended as is, so it needs its own leading separator; for example rootPath
        // "/data", resourceType "js" and subUrl "/a.js" give "/data/js/a.js".
        return rootPath + File.separator + item.resourceType + subUrl
    }

    @JvmOverloads
    @JvmStatic
    fun clearByType(type: String = DEFAULT_MATCH_RULE_TYPE) {
        val type = if (type.isBlank()) DEFAULT_MATCH_RULE_TYPE else type.trim()
        if (matchRuleTypeMap.containsKey(type)) {
            matchRuleTypeMap.remove(type)
        }
    }

    @JvmStatic
    fun clearAll() {
        matchRuleTypeMap.clear()
    }
}
