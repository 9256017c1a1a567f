/*
 * Carries one check record as twenty-nine mutable fields, a Long id and twenty-eight Strings,
 * covering save state, project and batch, room and area, the checked content and standard, the
 * problem with its photos, and status, term date, rectifier, cc user and emergency values. Every
 * accessor reads or writes its field directly, with no validation or conversion, and nothing ties
 * one field to another, so callers keep related fields consistent themselves.
 */
package com.bean;

public class CheckRecordBean {
    /**
     * Boxed Long rather than long, so it is null after the no-arg constructor and until setId is
     * called; every other field is a String.
     */
    private Long id;
    /**
     * saveFlag and draftFlag are independent Strings; the class defines no allowed values and does
     * not stop both from being set at once.
     */
    private String saveFlag;
    private String draftFlag;
    /**
     * Dates here, saveDate and termDate, are plain Strings, so this class parses and enforces no
     * format.
     */
    private String saveDate;
    /**
     * Display names and their ids are separate fields, e.g. projectName beside projectId and
     * batchName beside batchId; setting one never updates the other.
     */
    private String projectId;
    private String projectName;
    private String batchName;
    private String batchId;
    private String roomName;
    private String roomId;
    private String areaName;
    /**
     * roomImage, photos and photoDescriptions are each a single String; this class does not split
     * several entries apart or check that descriptions line up with photos.
     */
    private String roomImage;
    private String contentName;
    private String contentId;
    private String standard;
    private String problem;
    private String photos;
    private String photoDescriptions;
    /**
     * checkStatus, termDate, rectifierId, ccUserId and emergency each have a matching ...Name
     * field declared just before them, so a change to one usually means calling both setters, e.g.
     * setCheckStatusName and setCheckStatus.
     */
    private String checkStatusName;
    private String checkStatus;
    private String termDateName;
    private String termDate;
    private String rectifierName;
    private String rectifierId;
    private String ccUserName;
    private String ccUserId;
    private String emergencyName;
    private String emergency;
    private String areaType;

    public CheckRecordBean() {
    }

    /**
     * Takes all twenty-nine fields in declaration order; twenty-eight are Strings, so swapping two
     * neighbouring arguments such as roomName and roomId compiles without warning and stores
     * values in the wrong fields.
     */
    public CheckRecordBean(Long id, String saveFlag, String draftFlag, String saveDate, String projectId, String projectName, String batchName, String batchId, String roomName, String roomId, String areaName, String roomImage, String contentName, String contentId, String standard, String problem, String photos, String photoDescriptions, String checkStatusName, String checkStatus, String termDateName, String termDate, String rectifierName, String rectifierId, String ccUserName, String ccUserId, String emergencyName, String emergency, String areaType) {
        this.id = id;
        this.saveFlag = saveFlag;
        this.draftFlag = draftFlag;
        this.saveDate = saveDate;
        this.projectId = projectId;
        this.projectName = projectName;
        this.batchName = batchName;
        this.batchId = batchId;
        this.roomName = roomName;
        this.roomId = roomId;
        this.areaName = areaName;
        this.roomImage = roomImage;
        this.contentName = contentName;
        this.contentId = contentId;
        this.standard = standard;
        this.problem = problem;
        this.photos = photos;
        this.photoDescriptions = photoDescriptions;
        this.checkStatusName = checkStatusName;
        this.checkStatus = checkStatus;
        this.termDateName = termDateName;
        this.termDate = termDate;
        this.rectifierName = rectifierName;
        this.rectifierId = rectifierId;
        this.ccUserName = ccUserName;
        this.ccUserId = ccUserId;
        this.emergencyName = emergencyName;
        this.emergency = emergency;
        this.areaType = areaType;
    }

    /**
     * The accessors below are pass-throughs: each getter returns exactly what the constructor or
     * its last setter call stored, null included.
     */
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getSaveFlag() { return saveFlag; }
    public void setSaveFlag(String saveFlag) { this.saveFlag = saveFlag; }
    public String getDraftFlag() { return draftFlag; }
    public void setDraftFlag(String draftFlag) { this.draftFlag = draftFlag; }
    public String getSaveDate() { return saveDate; }
    public void setSaveDate(String saveDate) { this.saveDate = saveDate; }
    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getProjectName() { return projectName; }
    public void setProjectName(String projectName) { this.projectName = projectName; }
    public String getBatchName() { return batchName; }
    public void setBatchName(String batchName) { this.batchName = batchName; }
    public String getBatchId() { return batchId; }
    public void setBatchId(String batchId) { this.batchId = batchId; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public String getRoomImage() { return roomImage; }
    public void setRoomImage(String roomImage) { this.roomImage = roomImage; }
    public String getContentName() { return contentName; }
    public void setContentName(String contentName) { this.contentName = contentName; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getStandard() { return standard; }
    public void setStandard(String standard) { this.standard = standard; }
    public String getProblem() { return problem; }
    public void setProblem(String problem) { this.problem = problem; }
    public String getPhotos() { return photos; }
    public void setPhotos(String photos) { this.photos = photos; }
    public String getPhotoDescriptions() { return photoDescriptions; }
    public void setPhotoDescriptions(String photoDescriptions) { this.photoDescriptions = photoDescriptions; }
    public String getCheckStatusName() { return checkStatusName; }
    public void setCheckStatusName(String checkStatusName) { this.checkStatusName = checkStatusName; }
    public String getCheckStatus() { return checkStatus; }
    public void setCheckStatus(String checkStatus) { this.checkStatus = checkStatus; }
    public String getTermDateName() { return termDateName; }
    public void setTermDateName(String termDateName) { this.termDateName = termDateName; }
    public String getTermDate() { return termDate; }
    public void setTermDate(String termDate) { this.termDate = termDate; }
    public String getRectifierName() { return rectifierName; }
    public void setRectifierName(String rectifierName) { this.rectifierName = rectifierName; }
    public String getRectifierId() { return rectifierId; }
    public void setRectifierId(String rectifierId) { this.rectifierId = rectifierId; }
    public String getCcUserName() { return ccUserName; }
    public void setCcUserName(String ccUserName) { this.ccUserName = ccUserName; }
    public String getCcUserId() { return ccUserId; }
    public void setCcUserId(String ccUserId) { this.ccUserId = ccUserId; }
    public String getEmergencyName() { return emergencyName; }
    public void setEmergencyName(String emergencyName) { this.emergencyName = emergencyName; }
    public String getEmergency() { return emergency; }
    public void setEmergency(String emergency) { this.emergency = emergency; }
    public String getAreaType() { return areaType; }
    public void setAreaType(String areaType) { this.areaType = areaType; }
}
