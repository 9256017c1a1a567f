/*
 * Carries one progress record as twenty mutable fields, a Long id and nineteen Strings, covering
 * type and date, client, project and batch, an item with start and end dates, an overdue value, a
 * problem with photo and description, a state and a user. Every accessor is a direct read or write
 * and nothing is computed, so overdue is not derived from startDate or endDate here and callers
 * keep them in step.
 */
package com.bean;

public class ProgressRecordBean {
    /**
     * Boxed Long, so it is null after the no-arg constructor and until setId is called.
     */
    private Long id;
    private String type;
    private String date;
    private String clientId;
    private String projectId;
    private String projectName;
    private String batchName;
    private String batchId;
    private String itemName;
    private String itemId;
    /**
     * startDate and endDate are Strings, so the class never checks that either parses as a date or
     * that the start comes before the end.
     */
    private String startDate;
    private String endDate;
    /**
     * Stored as a String rather than a boolean or number, holding whatever text the caller
     * supplies.
     */
    private String overdue;
    private String problem;
    /**
     * stateName and state are separate fields, as are itemName/itemId and cuserName/cuserId;
     * setting one leaves its partner unchanged.
     */
    private String stateName;
    private String state;
    private String cuserName;
    private String cuserId;
    private String problemPhoto;
    private String photoDes;

    public ProgressRecordBean() {
    }

    /**
     * Parameters follow field order; nineteen are Strings, so swapping startDate and endDate, for
     * example, compiles and goes unnoticed.
     */
    public ProgressRecordBean(Long id, String type, String date, String clientId, String projectId, String projectName, String batchName, String batchId, String itemName, String itemId, String startDate, String endDate, String overdue, String problem, String stateName, String state, String cuserName, String cuserId, String problemPhoto, String photoDes) {
        this.id = id;
        this.type = type;
        this.date = date;
        this.clientId = clientId;
        this.projectId = projectId;
        this.projectName = projectName;
        this.batchName = batchName;
        this.batchId = batchId;
        this.itemName = itemName;
        this.itemId = itemId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.overdue = overdue;
        this.problem = problem;
        this.stateName = stateName;
        this.state = state;
        this.cuserName = cuserName;
        this.cuserId = cuserId;
        this.problemPhoto = problemPhoto;
        this.photoDes = photoDes;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getProjectName() { return projectName; }
    public void setProjectName(String projectName) { this.projectName = projectName; }
    public String getBatchName() { return batchName; }
    public void setBatchName(String batchName) { this.batchName = batchName; }
    public String getBatchId() { return batchId; }
    public void setBatchId(String batchId) { this.batchId = batchId; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getOverdue() { return overdue; }
    public void setOverdue(String overdue) { this.overdue = overdue; }
    public String getProblem() { return problem; }
    public void setProblem(String problem) { this.problem = problem; }
    public String getStateName() { return stateName; }
    public void setStateName(String stateName) { this.stateName = stateName; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCuserName() { return cuserName; }
    public void setCuserName(String cuserName) { this.cuserName = cuserName; }
    public String getCuserId() { return cuserId; }
    public void setCuserId(String cuserId) { this.cuserId = cuserId; }
    public String getProblemPhoto() { return problemPhoto; }
    public void setProblemPhoto(String problemPhoto) { this.problemPhoto = problemPhoto; }
    public String getPhotoDes() { return photoDes; }
    public void setPhotoDes(String photoDes) { this.photoDes = photoDes; }
}
