/*
 * Checks that XesScanNetManager.Companion.getInstance hands out one shared manager whose api is a
 * java.lang.reflect.Proxy, the kind Retrofit creates, and that calling getInstance again returns
 * that same manager and the same api object.
 */
package com.garrora.xes.app.scan.net;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class XesScanNetManagerTest {

    @Test
    public void apiIsOneRetrofitProxy() throws Exception {
        System.setProperty("backend.url", standin.BackendServer.start());
        XesScanNetManager manager = XesScanNetManager.Companion.getInstance();
        assertTrue(Proxy.isProxyClass(manager.getApi().getClass()));
        assertSame(manager, XesScanNetManager.Companion.getInstance());
        assertSame(manager.getApi(), XesScanNetManager.Companion.getInstance().getApi());
    }
}
