/*
 * Holds process-wide static state: the current Env, a shared logger and five configuration
 * managers loaded lazily from the current Env's resources. Each getter builds a fresh manager,
 * fills it through readResource and caches it. setCurrentEnv drops all cached managers, so the
 * next getter call reads them from the new Env. Access to the cached managers goes through
 * synchronized static methods, so they share the class lock.
 */
package com.fr.base;

import com.fr.base.dav.Env;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ClusterConfigManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.privilege.manager.PrivilegeManager;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 报表的运行上下文: 当前环境, 日志, 语言和从环境读出的配置文件.
 */
public class FRContext {
    private static final Logger LOGGER = Logger.getLogger("com.fr");

    private static Env currentEnv;
    private static ConfigManager configManager;
    private static ClusterConfigManager clusterConfigManager;
    private static DatasourceManager datasourceManager;
    private static PrivilegeManager privilegeManager;
    private static CacheManager cacheManager;

    private FRContext() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * 设置当前环境, 配置文件在下次用到时从新环境读取.
     */
    public static synchronized void setCurrentEnv(Env env) {
        // Clearing the caches here is what makes a switch take effect. Managers already handed out
        // keep the old Env's values.
        currentEnv = env;
        configManager = null;
        clusterConfigManager = null;
        datasourceManager = null;
        privilegeManager = null;
        cacheManager = null;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static synchronized ConfigManager getConfigManager() {
        // A manager created while no Env is set keeps its defaults and stays cached until
        // setCurrentEnv is called again.
        if (configManager == null) {
            configManager = (ConfigManager) readResource(new ConfigManager());
        }
        return configManager;
    }

    public static synchronized ClusterConfigManager getClusterConfigManager() {
        if (clusterConfigManager == null) {
            clusterConfigManager = (ClusterConfigManager) readResource(new ClusterConfigManager());
        }
        return clusterConfigManager;
    }

    public static synchronized DatasourceManager getDatasourceManager() {
        if (datasourceManager == null) {
            datasourceManager = (DatasourceManager) readResource(new DatasourceManager());
        }
        return datasourceManager;
    }

    public static synchronized PrivilegeManager getPrivilegeManager() {
        if (privilegeManager == null) {
            privilegeManager = (PrivilegeManager) readResource(new PrivilegeManager());
        }
        return privilegeManager;
    }

    public static synchronized CacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = (CacheManager) readResource(new CacheManager());
        }
        return cacheManager;
    }

    private static XMLFileManager readResource(XMLFileManager manager) {
        if (currentEnv != null) {
            try {
                currentEnv.readResource(manager);
            } catch (Exception e) {
                // A failed read is only logged. The manager is still returned and cached, holding
                // whatever it had when the read stopped.
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }
        return manager;
    }
}
