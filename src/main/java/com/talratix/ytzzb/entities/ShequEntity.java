/*
 * Holds one community entry: id, name, login name and street id. The street id can be set but has
 * no getter.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class ShequEntity implements Serializable {
    String id, name, username, jiedaoid;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public void setJiedaoid(String jiedaoid) { this.jiedaoid = jiedaoid; }
}
