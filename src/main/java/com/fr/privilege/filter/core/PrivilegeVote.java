/*
 * Two fixed instances behind a private constructor, so votes can be compared with ==; toString
 * gives SUCCESS or DENY.
 */
package com.fr.privilege.filter.core;

/**
 * 权限判定的结果.
 */
public class PrivilegeVote {
    public static final PrivilegeVote SUCCESS = new PrivilegeVote("SUCCESS");
    public static final PrivilegeVote DENY = new PrivilegeVote("DENY");

    private String name;

    private PrivilegeVote(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
