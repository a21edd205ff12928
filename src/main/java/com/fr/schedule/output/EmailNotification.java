package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.report.web.EmailManager;

/**
 * 用邮件发出定时结果.
 */
public class EmailNotification {

    /**
     * 服务器的邮件设置, 即config.xml的EmailManager.
     */
    public static EmailManager getEmailManager() {
        return FRContext.getConfigManager().getEmailManager();
    }
}
