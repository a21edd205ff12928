/*
 * A Quartz job loads a stored task and a stored template entry by the two ids in its job data,
 * then paginates the template's first report. It renders every page as a pixel-sized div, wraps
 * the pages in a UTF-8 HTML document and hands that document, with a title, to the task's output.
 * A missing task, entry or output stops the run, and so does any failure while rendering or
 * writing.
 */
package com.fr.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.report.ReportPage;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaginateReportPageGenerator;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.dao.JdbcDaoManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.platform.entry.ReportletEntry;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 计划任务的作业: 由作业数据中的"__task__"和"__reportlet__"读出任务和模板, 把模板的第一张报表分页,
 * 每页转为HTML, 整个文档交给任务的输出(schedule/下的文件, 给出地址时再发邮件).
 */
public class ViewReportletJob implements Job {

    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap data = context.getJobDetail().getJobDataMap();
        JdbcDaoManager dao = ScheduleContext.getJdbcDaoManager();
        ScheduleTask task = (ScheduleTask) dao.load(ScheduleTask.class, data.getLong("__task__"));
        ReportletEntry reportlet = (ReportletEntry) dao.load(ReportletEntry.class, data.getLong("__reportlet__"));
        // The rows may have been deleted after the job was scheduled, and the output is required
        // because the rendered document has nowhere else to go.
        if (task == null || reportlet == null || task.getScheduledOutput() == null) {
            throw new JobExecutionException("The task or its reportlet is no longer stored: "
                    + context.getJobDetail().getFullName());
        }
        try {
            // Only report index 0 is rendered, so other sheets in the template are ignored.
            WorkSheet report = FRContext.getCurrentEnv().readTemplate(reportlet.getReportletPath()).getReport(0);
            ReportPage[] pages = new PaginateReportPageGenerator(report,
                    report.getReportSettings().getPaperSetting()).getReportPages();
            String title = reportlet.getDisplayName() + " - " + task.getName();
            Tag body = new Tag("body");
            Repository repo = new Repository(null);
            for (int i = 0; i < pages.length; i++) {
                // Each page gets its own div with that page's web width and height in pixels, and
                // the converter writes the page's cells into that div.
                Tag page = new Tag("div").cls("page").css("position", "relative")
                        .css("width", pages[i].getWebPageWidth() + "px").css("height", pages[i].getWebPageHeight() + "px");
                new HTMLConverter(pages[i], new CellHtmlWriter(), null, repo, page, true).convert();
                body.sub(page);
            }
            Tag html = new Tag("html").sub(new Tag("head").sub(new Tag("meta").attr("charset", "UTF-8"))
                    .sub(new Tag("title").text(title))).sub(body);
            // The title is the display name and the task name joined by " - ", for example "Sales
            // - Daily"; it is used both as the HTML title and as the mail subject.
            task.getScheduledOutput().output(title, "<!DOCTYPE html>\n" + html.toHtml());
        } catch (Exception e) {
            // Any exception from reading, paginating, converting or output is wrapped, so Quartz
            // sees the run as failed.
            throw new JobExecutionException(e);
        }
    }
}
