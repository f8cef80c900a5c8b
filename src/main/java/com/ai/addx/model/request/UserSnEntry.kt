/*
 * Request body carrying one mutable user serial number, built on BaseEntry.
 */
package com.ai.addx.model.request

class UserSnEntry(var userSn: String) : BaseEntry()
