// Stand-in for the log-report (cloud control) server, which can't be had: a small HTTP server on 127.0.0.1
// that receives the form posted by LogManager.reportLog and keeps each report with the path it came on.
package com.cytato.logger.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogReportServer {

    /** Received reports: the form's fields and "requestUri", the path they were posted to. */
    public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public LogReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> report = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                report.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            report.put("requestUri", exchange.getRequestURI().getPath());
            reports.add(report);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The address to set as the setting weiduan.log.server. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
