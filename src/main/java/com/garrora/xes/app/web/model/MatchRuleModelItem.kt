/*
 * Describes one offline resource match rule: the host names it applies to, the resource's identity
 * and checksum, and flags for interception and checksum checking. A mutable priority orders rules,
 * while equality ignores the priority and both flags.
 */
package com.garrora.xes.app.web.model

class MatchRuleModelItem(
    val hostNames: List<String?>?,
    val isAddNewDir: Boolean?,
    val resourceName: String?,
    val resourceType: String?,
    val resourceId: String?,
    val md5: String?,
    var isNeedIntercept: Boolean? = true,
    val isNeedCheckMd5: Boolean? = true
) : Comparable<MatchRuleModelItem> {
    /**
     * Declared outside the constructor, so equals and toString ignore it; only compareTo reads it,
     * and it starts at 0.
     */
    var priority: Long = 0
        get() = field
        set(priority) {
            field = priority
        }


    /**
     * Higher priority sorts first. At equal priority, items are ordered by the fields that equals
     * compares, so both orders agree and equal items compare as 0.
     */
    override fun compareTo(other: MatchRuleModelItem): Int {
        if (other == null) return 0
        if (priority > other.priority) return -1
        return if (priority < other.priority) 1 else compareValuesBy(this, other, { it.resourceId }, { it.md5 }, { it.resourceName }, { it.resourceType }, { it.hostNames?.toString() })
    }

    override fun equals(other: Any?): Boolean {
        // Equality needs a non-null hostNames list and compares it element by element in order;
        // priority, isAddNewDir and both need flags play no part.
        return other is MatchRuleModelItem && resourceId == other.resourceId && md5 == other.md5 && resourceName == other.resourceName && resourceType == other.resourceType && hostNames != null && hostNames == other.hostNames
    }

    override fun toString(): String {
        return "resourceName=$resourceName, resourceType=$resourceType, resourceId=$resourceId, hostNames=$hostNames, isAddNewDir=$isAddNewDir, md5=$md5, isNeedIntercept=$isNeedIntercept, isNeedCheckMd5=$isNeedCheckMd5, hostNames=$hostNames"
    }
}
