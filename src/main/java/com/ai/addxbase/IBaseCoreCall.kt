package com.ai.addxbase

/**
 * What a host app hands the SDK through BaseCoreCallRegister.registerBaseCoreCall; the SDK calls
 * nothing on it yet.
 */
interface IBaseCoreCall
