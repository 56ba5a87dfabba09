// Stand-in for the HZ platform SDK, which no registry serves: see the README.
package com.sytavel.hzcommon.model;

public class ReportRole {
    private long gameRoleId;
    private String serverId;
    private String rolename;
    private String reportRoleName;
    private String content;

    public void setGameRoleId(long gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setReportRoleName(String reportRoleName) {
        this.reportRoleName = reportRoleName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "gameRoleId=" + gameRoleId + " serverId=" + serverId + " rolename=" + rolename
                + " reportRoleName=" + reportRoleName + " content=" + content;
    }
}
