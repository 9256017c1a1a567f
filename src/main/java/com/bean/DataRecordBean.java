/*
 * Carries one data record as thirty mutable fields, a Long id and twenty-nine Strings, with a
 * layout close to CheckRecordBean under other names (posName and posId where that class has
 * roomName and roomId, problemPhoto for photos, cuserName for ccUserName) plus status, dataType
 * and a trailing data String. Accessors read or write their field directly with no checks, and no
 * method converts between this class and CheckRecordBean, so any mapping pairs the renamed fields
 * by hand.
 */
package com.bean;

public class DataRecordBean {
    /**
     * Boxed Long, so it is null until set; all other fields are Strings.
     */
    private Long id;
    /**
     * status and dataType are unconstrained Strings; no allowed values are defined or checked
     * here.
     */
    private String status;
    private String dataType;
    /**
     * createDate and termDate are stored as text, so sorting or comparing them depends entirely on
     * the format callers write.
     */
    private String createDate;
    private String projectId;
    private String projectName;
    private String batchName;
    private String batchId;
    /**
     * areaLabel and areaType are separate fields; nothing here derives one from the other.
     */
    private String areaLabel;
    /**
     * posName/posId and the pairs below (contentName/contentId, checkStatusName/checkStatus,
     * termDateName/termDate, rectificationName/rectificationId, cuserName/cuserId,
     * emergencyName/emergency) are set independently, so updating only an id leaves its name
     * stale.
     */
    private String posName;
    private String posId;
    private String houseTypeImage;
    private String contentName;
    private String contentId;
    private String standard;
    private String problem;
    /**
     * problemPhoto and problemDescription are single Strings; the class does not split several
     * photos or match descriptions to them.
     */
    private String problemPhoto;
    private String problemDescription;
    private String checkStatusName;
    private String checkStatus;
    private String termDateName;
    private String termDate;
    private String rectificationName;
    private String rectificationId;
    private String cuserName;
    private String cuserId;
    private String emergencyName;
    private String emergency;
    private String areaType;
    /**
     * Last field and last constructor parameter; the class treats its content as opaque text and
     * never reads it.
     */
    private String data;

    public DataRecordBean() {
    }

    /**
     * Thirty parameters in field order, twenty-nine of them Strings, so the compiler cannot catch
     * two swapped arguments such as posName and posId; the named setters avoid that risk when only
     * some fields are known.
     */
    public DataRecordBean(Long id, String status, String dataType, String createDate, String projectId, String projectName, String batchName, String batchId, String areaLabel, String posName, String posId, String houseTypeImage, String contentName, String contentId, String standard, String problem, String problemPhoto, String problemDescription, String checkStatusName, String checkStatus, String termDateName, String termDate, String rectificationName, String rectificationId, String cuserName, String cuserId, String emergencyName, String emergency, String areaType, String data) {
        this.id = id;
        this.status = status;
        this.dataType = dataType;
        this.createDate = createDate;
        this.projectId = projectId;
        this.projectName = projectName;
        this.batchName = batchName;
        this.batchId = batchId;
        this.areaLabel = areaLabel;
        this.posName = posName;
        this.posId = posId;
        this.houseTypeImage = houseTypeImage;
        this.contentName = contentName;
        this.contentId = contentId;
        this.standard = standard;
        this.problem = problem;
        this.problemPhoto = problemPhoto;
        this.problemDescription = problemDescription;
        this.checkStatusName = checkStatusName;
        this.checkStatus = checkStatus;
        this.termDateName = termDateName;
        this.termDate = termDate;
        this.rectificationName = rectificationName;
        this.rectificationId = rectificationId;
        this.cuserName = cuserName;
        this.cuserId = cuserId;
        this.emergencyName = emergencyName;
        this.emergency = emergency;
        this.areaType = areaType;
        this.data = data;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getDataType() { return dataType; }
    public void setDataType(String dataType) { this.dataType = dataType; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getProjectName() { return projectName; }
    public void setProjectName(String projectName) { this.projectName = projectName; }
    public String getBatchName() { return batchName; }
    public void setBatchName(String batchName) { this.batchName = batchName; }
    public String getBatchId() { return batchId; }
    public void setBatchId(String batchId) { this.batchId = batchId; }
    public String getAreaLabel() { return areaLabel; }
    public void setAreaLabel(String areaLabel) { this.areaLabel = areaLabel; }
    public String getPosName() { return posName; }
    public void setPosName(String posName) { this.posName = posName; }
    public String getPosId() { return posId; }
    public void setPosId(String posId) { this.posId = posId; }
    public String getHouseTypeImage() { return houseTypeImage; }
    public void setHouseTypeImage(String houseTypeImage) { this.houseTypeImage = houseTypeImage; }
    public String getContentName() { return contentName; }
    public void setContentName(String contentName) { this.contentName = contentName; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getStandard() { return standard; }
    public void setStandard(String standard) { this.standard = standard; }
    public String getProblem() { return problem; }
    public void setProblem(String problem) { this.problem = problem; }
    public String getProblemPhoto() { return problemPhoto; }
    public void setProblemPhoto(String problemPhoto) { this.problemPhoto = problemPhoto; }
    public String getProblemDescription() { return problemDescription; }
    public void setProblemDescription(String problemDescription) { this.problemDescription = problemDescription; }
    public String getCheckStatusName() { return checkStatusName; }
    public void setCheckStatusName(String checkStatusName) { this.checkStatusName = checkStatusName; }
    public String getCheckStatus() { return checkStatus; }
    public void setCheckStatus(String checkStatus) { this.checkStatus = checkStatus; }
    public String getTermDateName() { return termDateName; }
    public void setTermDateName(String termDateName) { this.termDateName = termDateName; }
    public String getTermDate() { return termDate; }
    public void setTermDate(String termDate) { this.termDate = termDate; }
    public String getRectificationName() { return rectificationName; }
    public void setRectificationName(String rectificationName) { this.rectificationName = rectificationName; }
    public String getRectificationId() { return rectificationId; }
    public void setRectificationId(String rectificationId) { this.rectificationId = rectificationId; }
    public String getCuserName() { return cuserName; }
    public void setCuserName(String cuserName) { this.cuserName = cuserName; }
    public String getCuserId() { return cuserId; }
    public void setCuserId(String cuserId) { this.cuserId = cuserId; }
    public String getEmergencyName() { return emergencyName; }
    public void setEmergencyName(String emergencyName) { this.emergencyName = emergencyName; }
    public String getEmergency() { return emergency; }
    public void setEmergency(String emergency) { this.emergency = emergency; }
    public String getAreaType() { return areaType; }
    public void setAreaType(String areaType) { this.areaType = areaType; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
