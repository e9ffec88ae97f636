/*
 * Empty type that global server callbacks pass as local audio statistics.
 */
package com.bribetix.expansion.bean;

public class LocalAudioStats {
}
