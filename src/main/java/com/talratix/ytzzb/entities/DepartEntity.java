/*
 * Holds an id and a name, exposed only through getters.
 */
package com.talratix.ytzzb.entities;

public class DepartEntity {
    String id, name;

    public String getId() { return id; }
    public String getName() { return name; }
}
