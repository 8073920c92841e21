/*
 * Stores one row of the new-friends list in the xUtils phone_contact table. dType tells which kind
 * of row it is and so which other columns matter. The rid to st columns match those of NewInvite,
 * and name and tagImg are added, so an invite can be copied into a row field by field.
 */
package com.dalvadex.popular.model.phonecontacts;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 新朋友一行: dType 1 邀请, 2 手机通讯录里的用户 (name 为通讯录姓名), 3 可能认识的人 (tagImg 逗号分隔的标签图)
 */
@Table(name = "phone_contact")
public class PhoneContact implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The int id is generated by the database, so rows have no natural key, and nothing here stops
     * the same oid from being stored in several rows, for example under two dType values.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "rid")
    private String rid;
    @Column(name = "ds")
    private String ds;
    @Column(name = "img")
    private String img;
    @Column(name = "nm")
    private String nm;
    @Column(name = "no")
    private String no;
    @Column(name = "tel")
    private String tel;
    @Column(name = "oid")
    private String oid;
    @Column(name = "st")
    private String st;
    @Column(name = "dType")
    private int dType;
    @Column(name = "name")
    private String name;
    /**
     * tagImg holds all tag images in one column joined by commas; splitting them is left to the
     * reader.
     */
    @Column(name = "tagImg")
    private String tagImg;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getRid() { return rid; }
    public void setRid(String rid) { this.rid = rid; }
    public String getDs() { return ds; }
    public void setDs(String ds) { this.ds = ds; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getNm() { return nm; }
    public void setNm(String nm) { this.nm = nm; }
    public String getNo() { return no; }
    public void setNo(String no) { this.no = no; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getSt() { return st; }
    public void setSt(String st) { this.st = st; }
    public int getdType() { return dType; }
    public void setdType(int dType) { this.dType = dType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTagImg() { return tagImg; }
    public void setTagImg(String tagImg) { this.tagImg = tagImg; }
}
