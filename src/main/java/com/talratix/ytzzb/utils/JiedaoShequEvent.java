/*
 * An empty class with no fields or methods.
 */
package com.talratix.ytzzb.utils;

public class JiedaoShequEvent {

}
