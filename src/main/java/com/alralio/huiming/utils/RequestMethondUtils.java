/*
 * Empty class: it declares no fields, constructors or methods.
 */
package com.alralio.huiming.utils;

public class RequestMethondUtils {
}
