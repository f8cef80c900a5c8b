/*
 * Live view interruption report; adds no fields to ReporLiveCommonEntry.
 */
package com.ai.addx.model.request;

public class ReporLiveInterruptEntry extends ReporLiveCommonEntry {
}
