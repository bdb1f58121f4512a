/*
 * A mutable holder for the role and account state the game reports. ConnectSDK.reportBe hands it
 * to LogReportUtils.submitExtendData, which passes it to each report build, and
 * UserInterface.submitExtraData takes it for a channel adapter. Only dataType and roleLevel can be
 * read back here; the other fields have setters only.
 */
package com.obmenia;

/**
 * Role data the game submits; dataType says what happened (2 create role, 4 level up, 5 exit).
 */
public class UserExtraData {
    /**
     * Defaults to 0 when setDataType is never called, which is none of the kinds listed above.
     */
    private int dataType;
    private String eventType;
    private String additionalParameters;
    private String serverID;
    private String serverName;
    private String roleName;
    /**
     * Held as text, unlike PayParams, where the role level is an int, so any code that parses it
     * must handle non-numeric input.
     */
    private String roleLevel;
    private String roleID;
    private String moneyNum;
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    private String guildLevel;
    private String guildLeader;
    private long power;
    private String occupationId;
    private String occupationName;
    private String sex;
    /**
     * An int here, while PayParams keeps vip as a String; convert when copying between them.
     */
    private int vip;
    private String roleGradeDesc;
    private long roleGradeUTime;
    /**
     * Balance and total pay are held as strings, so their format is whatever the game sets;
     * nothing here checks or parses them.
     */
    private String balance;
    private String totalPayAmount;
    private long totalOnlineTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setOccupationId(String occupationId) {
        this.occupationId = occupationId;
    }

    public void setOccupationName(String occupationName) {
        this.occupationName = occupationName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setRoleGradeDesc(String roleGradeDesc) {
        this.roleGradeDesc = roleGradeDesc;
    }

    public void setRoleGradeUTime(long roleGradeUTime) {
        this.roleGradeUTime = roleGradeUTime;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public void setTotalOnlineTime(long totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }
}
