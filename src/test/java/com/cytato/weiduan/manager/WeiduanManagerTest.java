/*
 * Checks that setEnvironment switches the URL constants and controls whether logInfo writes to
 * logcat. It also checks that reportLog sends the recorded log lines, with guid and path, to a
 * local LogReportServer whose address comes from a system property.
 */
package com.cytato.weiduan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytato.logger.server.LogReportServer;
import com.cytato.weiduan.utils.Constants;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeiduanManagerTest {

    @Test
    public void setEnvironmentSwitchesUrlsAndLogMode() {
        // In TEST, logInfo fills its format arguments and writes under the tag TAL. After
        // switching to ONLINE the cloud-control URL changes and logInfo writes nothing.
        WeiduanManager wm = WeiduanManager.getInstance().initSDK(RuntimeEnvironment.getApplication());
        wm.setEnvironment(Constants.ENVIRONMENT_VARIABLE.TEST);
        String testUrl = Constants.URL.API_CLOUD_CONTROL;
        WeiduanManager.logInfo("offline %d", 1);
        assertTrue(ShadowLog.getLogsForTag("TAL").stream().anyMatch(l -> l.msg.equals("offline 1")));

        wm.setEnvironment(Constants.ENVIRONMENT_VARIABLE.ONLINE);
        assertEquals(Constants.ENVIRONMENT_VARIABLE.ONLINE, wm.getEnvironment());
        assertTrue(!Constants.URL.API_CLOUD_CONTROL.equals(testUrl));
        WeiduanManager.logInfo("online %d", 2);
        assertTrue(ShadowLog.getLogsForTag("TAL").stream().noneMatch(l -> l.msg.equals("online 2")));
    }

    @Test
    public void reportLogReachesTheServer() throws Exception {
        LogReportServer server = new LogReportServer();
        System.setProperty("weiduan.log.server", server.address());
        try {
            WeiduanManager wm = WeiduanManager.getInstance().initSDK(RuntimeEnvironment.getApplication());
            wm.setEnvironment(Constants.ENVIRONMENT_VARIABLE.PRE);
            // The line written by e is expected in the report's log text as "TAL: joined room-7".
            WeiduanManager.e("joined %s", "room-7");
            wm.reportLog("https://page", "guid-1", "/live/join");
            // The report arrives asynchronously, so the test waits up to 10 seconds for it.
            Map<String, String> report = server.reports.poll(10, TimeUnit.SECONDS);
            assertEquals("guid-1", report.get("guid"));
            assertEquals("/live/join", report.get("path"));
            assertTrue(report.get("log").contains("TAL: joined room-7"));
            // The PRE environment puts /pre/ at the start of the request path.
            assertTrue(report.get("requestUri").startsWith("/pre/"));
        } finally {
            // Cleared and stopped in finally so later tests neither see the address nor leave the
            // server running.
            System.clearProperty("weiduan.log.server");
            server.stop();
        }
    }
}
