/*
 * init points the current environment at the WEB-INF folder and starts the scheduler. Each GET or
 * POST reads op and lets the cluster checks take the request first; otherwise it hands the request
 * to the first service in SERVICES that accepts op. A missing or unmatched op gets a 404, and an
 * exception from any service is logged and rethrown as a ServletException.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.schedule.ScheduleContext;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.ADHOCReportService;
import com.fr.web.core.service.ClusterShareService;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.core.service.DBCommitService;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.core.service.PlatformService;
import com.fr.web.core.service.ServerConfigService;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表服务器: 把每个请求的op交给第一个接受它的服务.
 */
public class ReportServlet extends HttpServlet {

    /**
     * The order matters: earlier services are asked first, so one that accepts an op hides any
     * later service that would also accept it.
     */
    private static final NoSessionIDService[] SERVICES = {
            ServerConfigService.getInstance(),
            ClusterUtilService.getInstance(),
            ClusterShareService.getInstance(),
            DBCommitService.getInstance(),
            ADHOCReportService.getInstance(),
            new PlatformService(),
    };

    public void init() throws ServletException {
        // The environment must be set before the scheduler starts, because jobs read templates and
        // write output through FRContext.getCurrentEnv.
        FRContext.setCurrentEnv(new LocalEnv(getServletContext().getRealPath("/WEB-INF")));
        try {
            // 启动调度器, 存储的计划任务随之运行
            ScheduleContext.getScheduler();
        } catch (RuntimeException e) {
            // A scheduler failure is only logged, so the servlet still serves reports without
            // scheduled tasks.
            FRContext.getLogger().log(Level.WARNING, "Scheduler not started: " + e.getMessage(), e);
        }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The encoding is set before any parameter is read, so parameters decode as UTF-8.
        req.setCharacterEncoding("UTF-8");
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        try {
            // 集群: 先看请求是否要交给别的服务
            if (FRContext.getClusterConfigManager().isUseCluster()
                    && (ClusterUtilService.CheckClusterDispatch(req, res, op, WebUtils.getHTTPRequestParameter(req, "sessionID"))
                    || ClusterUtilService.CheckClusterShare(req, res))) {
                // Either cluster check returning true ends handling of this request here.
                return;
            }
            // A null op skips the loop and falls through to the 404.
            for (int i = 0; op != null && i < SERVICES.length; i++) {
                if (SERVICES[i].accept(op)) {
                    SERVICES[i].process(req, res, op);
                    return;
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            throw new ServletException(e);
        }
        // Reached when op is null or no service accepts it; for example, op=foo gives "Unknown op:
        // foo".
        res.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown op: " + op);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(req, res);
    }
}
