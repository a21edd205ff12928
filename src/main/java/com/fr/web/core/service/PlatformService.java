/*
 * Dispatches platform commands from the cmd parameter to the matching EntryManager call, passing
 * request parameters through. Whatever the call returns is printed to a UTF-8 response. Commands
 * without a return value print the default success.
 */
package com.fr.web.core.service;

import com.fr.base.StringUtils;
import com.fr.privilege.authentication.Authentication;
import com.fr.schedule.entry.IdGenerator;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.entry.EntryManager;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 管理平台: op=fr_platform, 参数cmd是EntryManager的方法名, 其余参数entryId, text, ids, path, jobId
 * 是方法的参数. 打印方法返回的JSON(没有返回值时打印success).
 * getFSEntrys只列出参数fr_username所指用户(没有时为容器认证的用户)在privilege.xml中可查看的模板.
 */
public class PlatformService extends NoSessionIDService {

    public boolean accept(String op) {
        return "fr_platform".equals(op);
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        String entryId = WebUtils.getHTTPRequestParameter(req, "entryId");
        String text = WebUtils.getHTTPRequestParameter(req, "text");
        String ids = WebUtils.getHTTPRequestParameter(req, "ids");
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        // Stays "success" for delEntrys, deleleFolderByParentId, addOrUpdateTask and delTasks,
        // which return nothing.
        Object result = "success";
        if ("getFolderEntrys".equals(cmd)) {
            result = EntryManager.getFolderEntrys();
        } else if ("getContentEntrys".equals(cmd)) {
            result = EntryManager.getContentEntrys(entryId);
        } else if ("getFSEntrys".equals(cmd)) {
            String user = WebUtils.getHTTPRequestParameter(req, "fr_username");
            if (StringUtils.isBlank(user)) {
                // Used only when fr_username is blank.
                user = req.getRemoteUser();
            }
            // When neither name is present, a null Authentication is passed on.
            result = EntryManager.getFSEntrys(StringUtils.isBlank(user) ? null : new Authentication(user));
        } else if ("addFolder".equals(cmd)) {
            result = EntryManager.addFolder(text);
        } else if ("addURLEntry".equals(cmd)) {
            result = EntryManager.addURLEntry(text);
        } else if ("addAnalyEntry".equals(cmd)) {
            result = EntryManager.addAnalyEntry(text);
        } else if ("addReport".equals(cmd)) {
            result = EntryManager.addReport(text);
        } else if ("delEntrys".equals(cmd)) {
            EntryManager.delEntrys(ids);
        } else if ("deleleFolderByParentId".equals(cmd)) {
            EntryManager.deleleFolderByParentId(entryId);
        } else if ("getReportletsOfCurrentEnv".equals(cmd)) {
            result = EntryManager.getReportletsOfCurrentEnv(
                    StringUtils.isBlank(path) ? "reportlets" : "reportlets/" + path, new IdGenerator());
        } else if ("getTasks".equals(cmd)) {
            result = EntryManager.getTasks(entryId);
        } else if ("addOrUpdateTask".equals(cmd)) {
            EntryManager.addOrUpdateTask(text);
        } else if ("delTasks".equals(cmd)) {
            EntryManager.delTasks(ids);
        } else if ("stateJob".equals(cmd)) {
            // jobId must be present and numeric, or parsing throws before any output.
            result = String.valueOf(EntryManager.stateJob(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "jobId"))));
        } else if ("genParameters".equals(cmd)) {
            result = EntryManager.genParameters(entryId);
        } else if ("getParameters".equals(cmd)) {
            result = EntryManager.getParameters(path);
        } else {
            // Unknown or missing commands get a 404 and nothing else is written.
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown cmd: " + cmd);
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // PrintWriter.print(Object) writes String.valueOf(result), so returned JSON objects are
        // sent in their string form.
        writer.print(result);
        writer.flush();
        writer.close();
    }
}
