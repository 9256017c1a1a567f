/*
 * Pairs a String id with a name; both are null after the no-arg constructor and the accessors
 * apply no checks.
 */
package com.bean;

public class ProjectBean {
    private String id;
    private String name;

    public ProjectBean() {
    }

    public ProjectBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
