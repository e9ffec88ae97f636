/*
 * Each instance builds its own Retrofit at construction, so backend.url must already be set then;
 * Retrofit rejects a null base URL.
 */
package com.elbevio.business.net

import retrofit2.Retrofit

/**
 * Base of the network managers: builds [retrofit] with the backend address, a setting (the system property
 * `backend.url`).
 */
open class NetManager {
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("backend.url"))
        .build()
}
