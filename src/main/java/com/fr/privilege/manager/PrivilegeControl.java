/*
 * Decides access by looking up the normalized template path in the set PrivilegeManager loaded for
 * the user.
 */
package com.fr.privilege.manager;

import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * 按privilege.xml判定用户能否访问模板.
 */
public class PrivilegeControl {
    private PrivilegeManager manager;

    PrivilegeControl(PrivilegeManager manager) {
        this.manager = manager;
    }

    /**
     * @param authentication 用户
     * @param reportletPath  reportlets下的模板路径, 如demo/a.cpt
     * @param mode           访问方式, 4是查看; privilege.xml列出的路径可以查看
     * @return 列出时为SUCCESS, 否则为DENY
     */
    public PrivilegeVote access(Authentication authentication, String reportletPath, int mode) {
        if (authentication == null || reportletPath == null) {
            return PrivilegeVote.DENY;
        }
        // Normalizing first makes /demo/a.cpt and demo\a.cpt both match a stored demo/a.cpt;
        // unknown users get the empty set and so DENY.
        return manager.getReportletPaths(authentication.getUserName()).contains(PrivilegeManager.normalize(reportletPath))
                ? PrivilegeVote.SUCCESS : PrivilegeVote.DENY;
    }
}
