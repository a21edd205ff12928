/*
 * Main-node side of cluster sharing. Each request is keyed by template path plus its own
 * parameters, and the first asking node is recorded as the one computing it. Later askers within
 * the validity time are pointed to that node. All state lives in one static map guarded by the
 * synchronized lookup.
 */
package com.fr.web.core.service;

import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群共享: 主服务记录每个模板与参数由哪个服务计算, 在有效时间内把同样的请求交给那个服务.
 * op=cluster_share, CS_BOOKPATH(模板), CS_SN(询问的服务名), CS_VT(有效时间, 毫秒), 回答"SN:服务名".
 */
public class ClusterShareService extends NoSessionIDService {
    public static final String CS_BOOKPATH = "CS_BOOKPATH";
    public static final String CS_SN = "CS_SN";
    public static final String CS_VT = "CS_VT";
    // 询问的服务在转发的请求上加的参数, 不属于原请求的参数
    private static final List ADDED_PARAMETERS = Arrays.asList(new String[]{
            "op", CS_BOOKPATH, CS_SN, CS_VT, "gzip", "__redirect_from"});

    private static ClusterShareService service = new ClusterShareService();
    // [模板, 参数] -> {服务名, 开始时间}
    private static Map shareMap = new HashMap();

    public static ClusterShareService getInstance() {
        return service;
    }

    private ClusterShareService() {
    }

    public boolean accept(String op) {
        return "cluster_share".equals(op);
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        Map pmMap = WebUtils.dealWithExecuteParamMap(WebUtils.parameters4SessionIDInfor(req));
        pmMap.keySet().removeAll(ADDED_PARAMETERS);
        // A missing or non-numeric CS_VT throws here, before any lookup.
        long validateTime = Long.parseLong(WebUtils.getHTTPRequestParameter(req, CS_VT).trim());
        String sn = getShareServiceName4Public(WebUtils.getHTTPRequestParameter(req, CS_BOOKPATH),
                WebUtils.getHTTPRequestParameter(req, CS_SN), pmMap, validateTime);
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print("SN:" + sn);
        out.flush();
    }

    /**
     * 共享的服务名: 已经在计算这个模板和这些参数, 且开始不到validateTime毫秒的服务; 没有时记录并返回询问的服务.
     * @param bookPath 模板路径
     * @param serviceName 询问的服务名
     * @param paramMap 参数
     * @param validateTime 有效时间(毫秒)
     * @return 服务名
     */
    public static synchronized String getShareServiceName4Public(String bookPath, String serviceName, Map paramMap,
            long validateTime) {
        List key = new ArrayList();
        key.add(bookPath);
        // The parameters are copied into the key; List and HashMap equality make the same path
        // with the same parameters match regardless of order.
        key.add(new HashMap(paramMap));
        long now = System.currentTimeMillis();
        Object[] turn = (Object[]) shareMap.get(key);
        // With validateTime 60000, node1 asking at t=0 is recorded; node2 asking at t=30000 gets
        // node1; node2 asking at t=70000 replaces the record and gets itself.
        if (turn != null && now - ((Long) turn[1]).longValue() < validateTime) {
            return (String) turn[0];
        }
        shareMap.put(key, new Object[]{serviceName, Long.valueOf(now)});
        return serviceName;
    }
}
