/*
 * Reports how web pages loaded their H5 offline resources, and offline crashes, to two log
 * managers. init must run first, because both report methods return at once until it has. Report
 * work runs in submission order on one background thread. That thread alone reads and fills the
 * dedupe cache, which is emptied whenever setMatchRuleList replaces the rule list.
 */
package com.garrora.xes.app.web

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.garrora.aliyun.AliyunLogManager
import com.garrora.aliyun.fulllink.base.FullLinkLogManager
import com.garrora.aliyun.fulllink.base.model.AliyunInitModel
import com.garrora.aliyun.utils.DeviceInfoUtility
import com.garrora.xes.app.common.utils.LogUtil
import com.garrora.xes.app.common.utils.XesSafeSystemUtils
import com.garrora.xes.app.netbusiness.NetBusinessHelper
import com.garrora.xes.app.web.model.MatchRuleModelItem
import com.tencent.mmkv.MMKV
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object OfflineLoadCollector {
    private const val TAG = "JsBridge-OfflineLoad"

    /**
     * Set by the second init. Later init calls only log and return, so the first caller's debug
     * flag, client type and logger settings stay.
     */
    private var isInited = false
    private var isDebug = false

    /**
     * With one thread, reports run in the order they were queued, and reportCache is touched only
     * from this thread.
     */
    val threadPoolExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Replaced whole rather than edited, so a loop on the executor keeps iterating the list it
     * started with.
     */
    var matchRuleOriginList = CopyOnWriteArrayList<MatchRuleModelItem>()
    /**
     * Rule descriptions already reported; a description found here is skipped.
     */
    private var reportCache = ArrayList<String>()

    private var clientType = ""
    /**
     * Last crash log that was sent; an identical log is dropped before queueing.
     */
    private var lastCrashContent = ""
    /**
     * Empty until getDeviceId first finds an id, then reused.
     */
    private var deviceId = ""

    @JvmStatic
    fun init(context: Context, isDebug: Boolean, clientType: String) {
        LogUtil.i(TAG, "isDebug=$isDebug, clientType=$clientType, isInited=$isInited")
        // Builds default settings from the process name, the external files path (which may be
        // null), the debug flag and a device map, then hands them to the full init.
        val initModel = AliyunInitModel(
            DeviceInfoUtility.getProcessName(context),
            context.getExternalFilesDir(null)?.absolutePath,
            isDebug,
            getFullLinkLogMap(context),
            true
        )
        init(context, initModel, isDebug, clientType)
    }

    @JvmStatic
    fun init(context: Context, initModel: AliyunInitModel, isDebug: Boolean, clientType: String) {
        LogUtil.i(TAG, "isDebug=$isDebug, clientType=$clientType, isInited=$isInited")
        if (isInited) return

        isInited = true
        this.isDebug = isDebug
        this.clientType = clientType
        MMKV.initialize(context)
        FullLinkLogManager.getInstance().initClassLog(initModel)
        AliyunLogManager.getInstance().initClassLog(initModel)
    }

    private fun getFullLinkLogMap(context: Context): Map<String, String> {
        val map = HashMap<String, String>()
        map["bl"] = "11"
        map["bt"] = "16"
        map["guid"] = getDeviceId(context)
        return map
    }

    @JvmStatic
    fun setMatchRuleList(list: List<MatchRuleModelItem>) {
        // Swapping the rule list empties the dedupe cache, so rules can be reported again. The cache
        // is emptied on the executor thread, the only one that reads and fills it.
        matchRuleOriginList = CopyOnWriteArrayList(list)
        asyncReport { reportCache.clear() }
    }

    @JvmStatic
    fun reportH5Offline(
        context: Context,
        url: String,
        localFile: XesSecurityWebView.LocalFile?,
        matchRuleResult: Set<MatchRuleModelItem>?
    ) {
        if (!isInited) return

        asyncReport {
            // A found local file counts as success and is reported with its own rule. The branches
            // below are failures, chosen by how many rules the caller matched.
            if (localFile != null) {
                reportH5Offline(context, url, localFile, localFile.matchRule, "成功")
            } else if (matchRuleResult == null) {
                //没有命中匹配，需要找出是哪些匹配规则
                val targetList = mutableListOf<MatchRuleModelItem>()
                // Without a match result, candidates are rules whose name follows a slash in the
                // url. For example, .../app/index.js matches rules named index.js and app, and
                // only the first is reported, with the count in the message.
                for (item in matchRuleOriginList) {
                    val resourceName: String? = item.resourceName
                    if (url.contains("/$resourceName")) {
                        targetList.add(item)
                    }
                }

                // No candidate means nothing is reported.
                if (targetList.size > 0) {
                    reportH5Offline(
                        context,
                        url,
                        localFile,
                        targetList[0],
                        "失败(模糊命中" + targetList.size + "个匹配规则)"
                    )
                }
            } else if (matchRuleResult.size == 1) {
                reportH5Offline(
                    context,
                    url,
                    localFile,
                    matchRuleResult.iterator().next(),
                    "失败(命中1个匹配规则)"
                )
            } else if (matchRuleResult.size > 1) {
                // Only the first rule from the set's iterator is reported. An empty set falls
                // through every branch and reports nothing.
                reportH5Offline(
                    context,
                    url,
                    localFile,
                    matchRuleResult.iterator().next(),
                    "失败(命中" + matchRuleResult.size + "个匹配规则)"
                )
            }
        }
    }

    private fun reportH5Offline(
        context: Context,
        url: String,
        localFile: XesSecurityWebView.LocalFile?,
        matchRule: MatchRuleModelItem,
        reason: String
    ) {
        //去重
        val desc =
            "resourceId=" + matchRule.resourceId + ", resourceName=" + matchRule.resourceName + ",isLocal=" + (localFile != null)
        // The key is the rule id, the rule name and whether the file was local. The url and reason
        // are not part of it, so other urls that hit the same rule with the same locality are not
        // reported again.
        if (reportCache.contains(desc)) return
        reportCache.add(desc)

        val map = HashMap<String, Any?>()
        //定义变量，通过反射获取
        matchRule::class.java.declaredFields.forEach { field ->
            field.isAccessible = true
            // Every declared field of the rule, private ones included, is copied by name. The keys
            // set below overwrite any field with the same name.
            map[field.name] = field.get(matchRule)
        }
        map["clientType"] = clientType
        map["devId"] = getDeviceId(context)
        map["url"] = url
        // Keeps the text after the last slash. A url without a slash keeps the whole url, and a
        // trailing slash gives an empty name.
        val fileName = url.subSequence(url.lastIndexOf("/") + 1, url.length)
        map["fileName"] = fileName
        map["isLocal"] = (localFile != null)
        map["localPath"] = localFile?.filePath ?: ""
        map["message"] = reason
        LogUtil.i(TAG, "[reportH5Offline], content=" + map.toString())

        FullLinkLogManager.logger(context)
                .setBusinessType(12)
                .setFirstLogType("1")
                .setSecondLogType("9")
                .setContent(map)
                .log()
    }

    @JvmStatic
    fun reportOfflineCrash(context: Context, url: String, crashLog: String) {
        if (!isInited || crashLog == lastCrashContent) return

        asyncReport {
            val map = HashMap<String, Any?>()
            map["clientType"] = clientType
            map["devId"] = getDeviceId(context)
            map["url"] = url
            map["crash"] = crashLog
            LogUtil.e(TAG, "[reportOfflineCrash], content=$map")
            AliyunLogManager.logger(context).addMainModule("OfflineLoad")
                .addSubModule("Crash")
                .addObjContent(map)
                .log()
            // Stored only after the log call has returned.
            lastCrashContent = crashLog
        }
    }

    @SuppressLint("HardwareIds")
    private fun getDeviceId(context: Context): String {
        // A serial number from global settings is preferred. Otherwise the app's own id is taken,
        // using the context from NetBusinessHelper rather than the argument.
        if (deviceId.isNotBlank()) return deviceId
        Settings.Global.getString(context.contentResolver, "ro.serialnum")?.let {
            if (it.isNotBlank()) {
                deviceId = it
                return it
            }
        }
        deviceId = XesSafeSystemUtils.xesAppOnlyDv(NetBusinessHelper.getContext(), false)
        return deviceId
    }

    // Runs the report on the single background thread, passing the time it was requested
    private fun asyncReport(callback: (timeStart: Long) -> Unit) {
        val timeStart = System.currentTimeMillis()
        threadPoolExecutor.execute {
            callback(timeStart)
        }
    }
}
