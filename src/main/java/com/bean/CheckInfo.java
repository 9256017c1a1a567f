/*
 * Holds one check-info entry as four String fields with plain accessors; parentId is stored as a
 * bare String, and this class neither resolves it to another entry nor checks that it exists.
 */
package com.bean;

public class CheckInfo {
    private String id;
    private String name;
    private String parentId;
    private String type;

    public CheckInfo() {
    }

    public CheckInfo(String id, String name, String parentId, String type) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.type = type;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
