/*
 * Holds one user entry as six String fields with pass-through accessors; nothing is validated, so
 * no and tel accept any text, null included.
 */
package com.bean;

public class UserinfoBean {
    private String id;
    private String type;
    private String name;
    private String no;
    private String tel;
    private String photo;

    public UserinfoBean() {
    }

    /**
     * Order is id, type, name, no, tel, photo; all are Strings, so swapping no and tel, for
     * instance, compiles and stores each in the other's field.
     */
    public UserinfoBean(String id, String type, String name, String no, String tel, String photo) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.no = no;
        this.tel = tel;
        this.photo = photo;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNo() { return no; }
    public void setNo(String no) { this.no = no; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
}
