/*
 * Holds the four strings of a temporary access credential parsed from a reply, on top of the
 * EntityData fields. There are getters only, so parsing is the sole way to fill them, and
 * expiration is returned as the raw string without being turned into a time.
 */
package com.dalvadex.popular.model.oss;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * OSS 的 STS 临时凭证 (/base/aliy/oss/gStsTk 的回复)
 */
public class FederationToken extends EntityData {
	private static final long serialVersionUID = 1L;

	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private String expiration;

	public static FederationToken fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, FederationToken.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public String getExpiration() {
		return expiration;
	}
}
