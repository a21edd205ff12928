/*
 * Holds the cluster node list and two cluster flags that are read from and written to cluster.xml,
 * and works out which listed node is this server and which one is the main node. readXML fills
 * serviceList and the flags. initClusterServiceConfig must run after that, because it only scans
 * what the list already holds. It does its work only once, since isInit is set at the end, so a
 * later readXML refills the list but leaves selfService and mainService as they were. writeXML
 * writes the flags and then each service back in list order.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.web.cluster.ClusterService;
import com.fr.web.core.service.ClusterUtilService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class ClusterConfigManager extends XMLFileManager {
    /**
     * Becomes true after the first initClusterServiceConfig call, and every later call then
     * returns without doing anything.
     */
    private boolean isInit = false;
    private String localIp = null;
    private String localPort = null;
    private boolean useCluster = false;
    private boolean useShare = false;
    /**
     * Holds ClusterService entries in document order. readXML clears and refills it when it
     * reaches the root element's attributes.
     */
    private List serviceList = new ArrayList();
    private ClusterService selfService = null;
    private ClusterService mainService = null;

    /**
     * 文件名
     * @return 名字
     */
    public String fileName() {
        return "cluster.xml";
    }

    /**
     * 初始化Service Config
     * @param req Request
     */
    public void initClusterServiceConfig(HttpServletRequest req) {
        if (!isInit) {
            // An entry that flags itself as self wins. The loop does not break, so if several
            // entries carry the flag, the last one is kept.
            for (int i = 0; i < serviceList.size(); i++) {
                if (((ClusterService) serviceList.get(i)).isSelf()) {
                    this.selfService = (ClusterService) serviceList.get(i);
                }
            }
            // Without a self-flagged entry, this node is found by matching the local address and
            // port against the list.
            if (selfService == null) {
                try {
                    this.localIp = ClusterUtilService.getLocalIP();
                    // When getLocalIP yields null, the request's local address is used instead.
                    if (localIp == null){
                        this.localIp = req.getLocalAddr();    
                    }else{
                    	this.localIp = localIp.trim();
                    }                  
                } catch (Exception e) {
                    // If getLocalIP throws, localIp keeps its previous value (null at first), and
                    // the address match below is then skipped.
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                // The port comes from the servlet request, so a request received on port 8080
                // gives the string "8080".
                this.localPort = String.valueOf(req.getLocalPort()).trim();
                if (StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)) {
                    for (int i = 0; i < serviceList.size(); i++) {
                        ClusterService currentService = (ClusterService) serviceList.get(i);
                        if (localIp.equals(currentService.getIp()) && localPort.equals(currentService.getPort())) {
                            this.selfService = currentService;
                        }
                    }
                }
            }
            //找到Main_Service  
            for (int i = 0; i < serviceList.size(); i++) {
                if (((ClusterService) serviceList.get(i)).isMain()) {
                    this.mainService = (ClusterService) serviceList.get(i);
                }
            }
            if (mainService == null) {
                // With no main flag set, the first listed node becomes main. An empty list leaves
                // mainService null.
                this.mainService = serviceList.size() > 0 ? (ClusterService) serviceList.get(0) : null;
            }

            isInit = true;
        }
    }


    /**
     * 本机IP
     * @return IP
     */
    public String getLocalIp() {
        return localIp;
    }

    /**
     * 端口
     * @return 端口号
     */
    public String getLocalPort() {
        return localPort;
    }

    /**
     * 自身的Service
     * @return 自身的Service
     */
    public ClusterService getSelfService() {
        return selfService;
    }

    /**
     * 取得其他的Cluster Services
     * @return List 其他Service
     */
    public List getOtherServices() {
        // A new list is built on each call. If selfService was never resolved, every entry is
        // returned. Otherwise entries are dropped by equals, not by identity.
        List others = new ArrayList();
        for (int i = 0; i < serviceList.size(); i++) {
            if (selfService == null || !selfService.equals(serviceList.get(i))) {
                others.add(serviceList.get(i));
            }
        }
        return others;
    }

    /**
     * 提供服务名称，返回与服务提供相关的Service
     * @param serviceName 服务名字
     * @return 服务
     */
    public ClusterService getService(String serviceName) {
        if (serviceName == null) {
            return null;
        }
        // The first entry whose service name equals the argument is returned. A later entry with
        // the same name is never reached.
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceName.equals(((ClusterService) serviceList.get(i)).getServiceName())) {
                return (ClusterService) serviceList.get(i);
            }
        }
        return null;
    }

    /**
     * 返回主要的Service
     * @return 主要的Service
     */
    public ClusterService getMainService() {
        return mainService;
    }

    /**
     * 读取。主要是ClusterConfig标签
     * @param reader XMLReader
     */
    public void readXML(XMLableReader reader) {
        // Clearing the list on the attribute callback means a second read replaces the entries
        // rather than appending duplicates.
        if (reader.isAttr()) {
            if (serviceList == null) {
                serviceList = new ArrayList();
            } else {
                serviceList.clear();
            }
        	this.setUseCluster(reader.getAttrAsBoolean("useCluster", false));
            this.setUseShare(reader.getAttrAsBoolean("useShare",false));
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String versionString;
            if (tagName.equals("XMLVersion")) {
                if ((versionString = reader.getElementValue()) != null) {//保存xml版本
                    // The version is stored in the shared SynchronizedVersion singleton, not in
                    // this object.
                    SynchronizedVersion.getSynchronizedVersion().setXmlVersionByString(versionString);
                }
            } else if ("ClusterService".equals(tagName)) {
                // Each ClusterService child is parsed into a fresh object and appended.
                ClusterService service = new ClusterService();
                reader.readXMLObject(service);
                serviceList.add(service);
            }

        }

    }

    /**
     * 写入
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The flags go out as attributes of ClusterConfig, which readXML reads back when it sees
        // the attributes.
        writer.startTAG("ClusterConfig").attr("useCluster", useCluster).attr("useShare", useShare);
        for (int i = 0; i < serviceList.size(); i++) {
            ((ClusterService) serviceList.get(i)).writeXML(writer);
        }
        writer.end();
    }

	public boolean isUseCluster() {
		return useCluster;
	}

	public void setUseCluster(boolean useCluster) {
		this.useCluster = useCluster;
	}

    public boolean isUseShare() {
        return useShare;
    }

    public void setUseShare(boolean useShare) {
        this.useShare = useShare;
    }
}
