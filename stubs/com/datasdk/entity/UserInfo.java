// Stand-in for the channel SDK's UserInfo (the signed-in account; sign-in and billing service, not served).
package com.datasdk.entity;

public class UserInfo {
	private String uid;
	private String userName;
	private String token;

	public String getUID() { return uid; }
	public String getUserName() { return userName; }
	public String getToken() { return token; }
	public void setUID(String uid) { this.uid = uid; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setToken(String token) { this.token = token; }
}
