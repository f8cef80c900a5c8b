/*
 * A ProductBean subtype with no fields of its own.
 */
package com.ai.addx.model;

public class SubProductBean extends ProductBean {
}
