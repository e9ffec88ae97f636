/*
 * Holds one lazily created network manager, whose api is built once from the inherited retrofit
 * when the nested holder object is first touched.
 */
package com.garrora.xes.app.scan.net

import com.garrora.xes.app.scan.api.API
import com.elbevio.business.net.NetManager

class XesScanNetManager : NetManager() {
    var api: API

    companion object {
        val instance: XesScanNetManager
            get() = Inner.mInstance
    }

    private object Inner {
        val mInstance = XesScanNetManager()
    }

    init {
        api = retrofit.create(API::class.java)
    }
}
