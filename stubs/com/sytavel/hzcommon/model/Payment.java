// Stand-in for the HZ platform SDK, which no registry serves: see the README.
package com.sytavel.hzcommon.model;

public class Payment {
    private String productId;
    private long roleId;
    private String server;
    private String rolename;
    private int level;
    private int amount;
    private String outOrderNo;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
    }

    @Override
    public String toString() {
        return "productId=" + productId + " roleId=" + roleId + " server=" + server + " rolename=" + rolename
                + " level=" + level + " amount=" + amount + " outOrderNo=" + outOrderNo;
    }
}
