/*
 * Declares a class with no fields or methods, so an instance carries only its type.
 */
package com.talratix.ytzzb.entities;

public class LiudongCreateEvent {
}
