/*
 * Declares an empty utility class with no fields or methods.
 */
package com.oblania.utils;

public class UrlUtils {
}
