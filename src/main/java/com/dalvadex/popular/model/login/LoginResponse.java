/*
 * Decodes a login reply from JSON and persists it to the login table, keyed by open_id. One class
 * serves as both the network reply and the stored row, so the object from fromJson can be saved
 * without conversion.
 */
package com.dalvadex.popular.model.login;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.google.gson.annotations.SerializedName;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录回复: 令牌 (token_type "anony" 为游客) 和 open_id. 本地存在 login 表 (一行)
 */
@Table(name = "login")
public class LoginResponse extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * The JSON may name this key open_id or openId; Gson reads either one and writes open_id. The
	 * key is not generated, so it must be set before saving, and a second save with the same
	 * open_id refers to the same row.
	 */
	@SerializedName(value = "open_id", alternate = {"openId"})
	@Column(name = "open_id", isId = true, autoGen = false)
	private String open_id;
	@Column(name = "access_token")
	private String access_token;
	@Column(name = "token_type")
	private String token_type;
	/**
	 * Kept as the String received, so any expiry arithmetic must parse it first.
	 */
	@Column(name = "expires_in")
	private String expires_in;

	/** 不是 JSON 时返回 null */
	public static LoginResponse fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LoginResponse.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getToken_type() {
		return token_type;
	}

	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

}
