/*
 * Holds one record as twenty-eight mutable fields, a Long id and twenty-seven Strings, most of
 * them in value and ID pairs such as pici with piciID and jcnr with jcnrID. Accessors read and
 * write their field directly with no checks or conversion. Getter and setter names repeat each
 * field's spelling exactly, capital ID included (getProjectID, setJcjcID), so anything that maps
 * bean properties by name sees those spellings.
 */
package com.bean;

public class WmaqsgBean {
    /**
     * Boxed Long, so it is null until set; it is the only field that is not a String.
     */
    private Long id;
    private String type;
    /**
     * time is a String, so no date or time format is parsed or enforced here.
     */
    private String time;
    private String projectID;
    private String projectName;
    /**
     * Each value field here is followed by its ID partner (pici/piciID, jcfl/jcflID, jcx/jcxID,
     * jcnr/jcnrID, jcqk/jcqkID, zgqx/zgqxID, zgren/zgrenID, csren/csrenID, jjcd/jjcdID); the class
     * never keeps a pair in step, so changing one means calling both setters.
     */
    private String pici;
    private String piciID;
    private String jcjd;
    private String jcjcID;
    private String jcfl;
    private String jcflID;
    private String jcx;
    private String jcxID;
    private String jcnr;
    private String jcnrID;
    /**
     * wtms, photo and photoDec are single Strings without ID partners; several photos, if stored
     * together, are not split apart by this class.
     */
    private String wtms;
    private String photo;
    private String photoDec;
    private String jcqk;
    private String jcqkID;
    private String zgqx;
    private String zgqxID;
    private String zgren;
    private String zgrenID;
    private String csren;
    private String csrenID;
    private String jjcd;
    private String jjcdID;

    public WmaqsgBean() {
    }

    /**
     * Takes all twenty-eight fields in declaration order; with twenty-seven String parameters,
     * swapping a value and its ID, such as jcx and jcxID, compiles and goes unnoticed.
     */
    public WmaqsgBean(Long id, String type, String time, String projectID, String projectName, String pici, String piciID, String jcjd, String jcjcID, String jcfl, String jcflID, String jcx, String jcxID, String jcnr, String jcnrID, String wtms, String photo, String photoDec, String jcqk, String jcqkID, String zgqx, String zgqxID, String zgren, String zgrenID, String csren, String csrenID, String jjcd, String jjcdID) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.projectID = projectID;
        this.projectName = projectName;
        this.pici = pici;
        this.piciID = piciID;
        this.jcjd = jcjd;
        this.jcjcID = jcjcID;
        this.jcfl = jcfl;
        this.jcflID = jcflID;
        this.jcx = jcx;
        this.jcxID = jcxID;
        this.jcnr = jcnr;
        this.jcnrID = jcnrID;
        this.wtms = wtms;
        this.photo = photo;
        this.photoDec = photoDec;
        this.jcqk = jcqk;
        this.jcqkID = jcqkID;
        this.zgqx = zgqx;
        this.zgqxID = zgqxID;
        this.zgren = zgren;
        this.zgrenID = zgrenID;
        this.csren = csren;
        this.csrenID = csrenID;
        this.jjcd = jjcd;
        this.jjcdID = jjcdID;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getProjectID() { return projectID; }
    public void setProjectID(String projectID) { this.projectID = projectID; }
    public String getProjectName() { return projectName; }
    public void setProjectName(String projectName) { this.projectName = projectName; }
    public String getPici() { return pici; }
    public void setPici(String pici) { this.pici = pici; }
    public String getPiciID() { return piciID; }
    public void setPiciID(String piciID) { this.piciID = piciID; }
    public String getJcjd() { return jcjd; }
    public void setJcjd(String jcjd) { this.jcjd = jcjd; }
    public String getJcjcID() { return jcjcID; }
    public void setJcjcID(String jcjcID) { this.jcjcID = jcjcID; }
    public String getJcfl() { return jcfl; }
    public void setJcfl(String jcfl) { this.jcfl = jcfl; }
    public String getJcflID() { return jcflID; }
    public void setJcflID(String jcflID) { this.jcflID = jcflID; }
    public String getJcx() { return jcx; }
    public void setJcx(String jcx) { this.jcx = jcx; }
    public String getJcxID() { return jcxID; }
    public void setJcxID(String jcxID) { this.jcxID = jcxID; }
    public String getJcnr() { return jcnr; }
    public void setJcnr(String jcnr) { this.jcnr = jcnr; }
    public String getJcnrID() { return jcnrID; }
    public void setJcnrID(String jcnrID) { this.jcnrID = jcnrID; }
    public String getWtms() { return wtms; }
    public void setWtms(String wtms) { this.wtms = wtms; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getPhotoDec() { return photoDec; }
    public void setPhotoDec(String photoDec) { this.photoDec = photoDec; }
    public String getJcqk() { return jcqk; }
    public void setJcqk(String jcqk) { this.jcqk = jcqk; }
    public String getJcqkID() { return jcqkID; }
    public void setJcqkID(String jcqkID) { this.jcqkID = jcqkID; }
    public String getZgqx() { return zgqx; }
    public void setZgqx(String zgqx) { this.zgqx = zgqx; }
    public String getZgqxID() { return zgqxID; }
    public void setZgqxID(String zgqxID) { this.zgqxID = zgqxID; }
    public String getZgren() { return zgren; }
    public void setZgren(String zgren) { this.zgren = zgren; }
    public String getZgrenID() { return zgrenID; }
    public void setZgrenID(String zgrenID) { this.zgrenID = zgrenID; }
    public String getCsren() { return csren; }
    public void setCsren(String csren) { this.csren = csren; }
    public String getCsrenID() { return csrenID; }
    public void setCsrenID(String csrenID) { this.csrenID = csrenID; }
    public String getJjcd() { return jjcd; }
    public void setJjcd(String jjcd) { this.jjcd = jjcd; }
    public String getJjcdID() { return jjcdID; }
    public void setJjcdID(String jjcdID) { this.jjcdID = jjcdID; }
}
