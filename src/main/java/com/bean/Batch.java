/*
 * Carries one batch as four mutable fields with pass-through getters and setters; no value is
 * checked, copied or derived.
 */
package com.bean;

public class Batch {
    /**
     * Boxed Long, so an object from the no-arg constructor has a null id; batchId is a separate
     * String field and is not tied to it.
     */
    private Long id;
    private String batchId;
    private String batchName;
    private String type;

    public Batch() {
    }

    public Batch(Long id, String batchId, String batchName, String type) {
        this.id = id;
        this.batchId = batchId;
        this.batchName = batchName;
        this.type = type;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getBatchId() { return batchId; }
    public void setBatchId(String batchId) { this.batchId = batchId; }
    public String getBatchName() { return batchName; }
    public void setBatchName(String batchName) { this.batchName = batchName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
