package com.garrora.xes.app.scan.api

/** The scan module's backend calls, made through XesScanNetManager's Retrofit proxy. */
interface API
