package com.fr.schedule.job;

/**
 * 填报模板的计划任务: 与查看相同, 输出模板分页后的HTML.
 */
public class WriteReportletJob extends ViewReportletJob {
}
