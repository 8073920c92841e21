/*
 * Stores one received friend invite as a row of the xUtils new_invite table. FriendsReceiveService
 * also parses it straight from JSON, so each field name acts as the JSON key while the @Column
 * name sets the table column.
 */
package com.dalvadex.popular.model.phonecontacts;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 收到的好友邀请: rid 请求号, ds 附言, st 状态 (R 待处理, Y 已同意, N 已拒绝)
 */
@Table(name = "new_invite")
public class NewInvite implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * rid is the primary key and is not generated, so it must be set before a row is saved, and no
     * two rows can share one rid.
     */
    @Column(name = "rid", isId = true, autoGen = false)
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
    /**
     * st is stored as a free string; nothing here limits it to the values listed above.
     */
    @Column(name = "st")
    private String st;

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
}
