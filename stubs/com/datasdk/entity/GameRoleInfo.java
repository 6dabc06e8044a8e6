// Stand-in for the channel SDK's GameRoleInfo (a role report or the role behind a payment; sign-in and billing service, not served).
package com.datasdk.entity;

public class GameRoleInfo {
	private String serverName;
	private String gameRoleName;
	private String gameRoleID;
	private String serverID;
	private String gameBalance;
	private String vipLevel;
	private String gameRoleLevel;
	private String partyName;
	private String roleCreateTime;
	private String partyId;
	private String gameRoleGender;
	private String gameRolePower;
	private String partyRoleId;
	private String partyRoleName;
	private String professionId;
	private String profession;
	private String friendlist;

	public String getServerName() { return serverName; }
	public String getGameRoleName() { return gameRoleName; }
	public String getGameRoleID() { return gameRoleID; }
	public String getRoleCreateTime() { return roleCreateTime; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setGameRoleName(String gameRoleName) { this.gameRoleName = gameRoleName; }
	public void setGameRoleID(String gameRoleID) { this.gameRoleID = gameRoleID; }
	public void setServerID(String serverID) { this.serverID = serverID; }
	public void setGameBalance(String gameBalance) { this.gameBalance = gameBalance; }
	public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
	public void setGameRoleLevel(String gameRoleLevel) { this.gameRoleLevel = gameRoleLevel; }
	public void setPartyName(String partyName) { this.partyName = partyName; }
	public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
	public void setPartyId(String partyId) { this.partyId = partyId; }
	public void setGameRoleGender(String gameRoleGender) { this.gameRoleGender = gameRoleGender; }
	public void setGameRolePower(String gameRolePower) { this.gameRolePower = gameRolePower; }
	public void setPartyRoleId(String partyRoleId) { this.partyRoleId = partyRoleId; }
	public void setPartyRoleName(String partyRoleName) { this.partyRoleName = partyRoleName; }
	public void setProfessionId(String professionId) { this.professionId = professionId; }
	public void setProfession(String profession) { this.profession = profession; }
	public void setFriendlist(String friendlist) { this.friendlist = friendlist; }
}
