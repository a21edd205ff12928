/*
 * Maps a request's analysis-definition parameter to an AnalyDefCreator, but only for an existing
 * .ad file inside the current environment directory.
 */
package com.fr.web.core.analysis;

import com.fr.base.FRContext;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.ADHOCReportService;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * 按请求生成分析定义的生成器.
 */
public class AnalyDefFactory {

    private AnalyDefFactory() {
    }

    /**
     * 请求的analydef是保存的分析定义(.ad)相对环境的路径, 如analysis/a.ad.
     * @return 这个定义的生成器; 没有这个参数, 或它不是环境中的.ad文件时为null
     */
    public static AnalyDefCreator createDefCreatorByRequest(HttpServletRequest request) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(request, ADHOCReportService.ANALY_DEF);
        // Only .ad paths are considered; anything else, or no parameter at all, yields null.
        if (path == null || !path.endsWith(AnalysisPortUtil.DEFINITION_SUFFIX)) {
            return null;
        }
        // Canonical paths resolve "..", "." and symbolic links before the check below.
        File env = new File(FRContext.getCurrentEnv().getPath()).getCanonicalFile();
        File file = new File(env, path).getCanonicalFile();
        // The resolved file must be a regular file under the environment directory followed by a
        // separator. With env /data/env, "../other/a.ad" resolves to /data/other/a.ad and is
        // refused, as is a sibling such as /data/envX.
        if (!file.isFile() || !file.getPath().startsWith(env.getPath() + File.separator)) {
            return null;
        }
        return new AnalyDefCreator(file);
    }
}
