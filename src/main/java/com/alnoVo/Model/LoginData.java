/*
 * Serializable login record holding a key, a numeric uin and a raw map of pairs. getLoginKey
 * returns an empty string instead of null.
 */
package com.alnoVo.Model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginData implements Serializable {

	private static final long serialVersionUID = 3198673331172711111L;

	private String loginKey;
    private Long uin = 0L;
    /**
     * Raw HashMap; parseLoginData adds entries through getSaveSalt, which returns this same map.
     */
    private Map saveSalt = new HashMap();
    
	public String getLoginKey() {
		return loginKey == null ? "" : loginKey;
	}
	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}
	public Long getUin() {
		return uin;
	}
	public void setUin(Long uin) {
		this.uin = uin;
	}
	public Map getSaveSalt() {
		return saveSalt;
	}
	public void setSaveSalt(Map saveSalt) {
		this.saveSalt = saveSalt;
	}
    
    
}
