// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: SysStats, with only the members this project calls.
package com.ss.bytertc.engine;

public class SysStats {
    public double cpu_app_usage;
    public double cpu_total_usage;
    public double memory_usage;
    public double memory_ratio;
    public double total_memory_ratio;
}
