/*
 * Declares no members of its own, so it carries exactly ProductBean's fields.
 */
package com.ai.addx.model;

public class CommonProductBean extends ProductBean {
}
