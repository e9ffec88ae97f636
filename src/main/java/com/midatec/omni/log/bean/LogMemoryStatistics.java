/*
 * Holds one memory sample: app usage in kilobytes, plus two usage ratios.
 */
package com.midatec.omni.log.bean;

public class LogMemoryStatistics {
    public int memoryAppUsageInKbytes;
    public double memoryAppUsageRatio;
    public double memoryTotalUsageRatio;
}
