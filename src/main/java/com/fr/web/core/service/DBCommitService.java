/*
 * Handles the dbcommit op. It reads a DBManipulation from the xmlconf parameter and commits it
 * with a Calculator that resolves the request's parameters. It writes the feedback as JSON, or the
 * text success when commit2dbAndFeedback returns null.
 */
package com.fr.web.core.service;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.data.DBFeedback;
import com.fr.data.DBManipulation;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 对report进行提交更改的动作
 */
public class DBCommitService extends NoSessionIDOPService {
	private static DBCommitService service = null;
	public final static String ARG_XMLCONF = "xmlconf";// 这个是xml的内容,传递逻辑集合
	
	public static DBCommitService getInstance() {
		if (service == null) {
			service = new DBCommitService();
		}
		return service;
	}

	public boolean accept(String op) {
		return "dbcommit".equals(op);
	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {

		DBManipulation manipulation = (DBManipulation) BaseXMLUtils.readStringAsXMLable
				(WebUtils.getHTTPRequestParameter(req, ARG_XMLCONF), new DBManipulation());

		Calculator calculator = Calculator.createCalculator();
		ParameterMapNameSpace parameterNameSpace = ParameterMapNameSpace.create(WebUtils
				.parameters4SessionIDInfor(req));
		// Pushed before the commit so expressions can resolve request parameters, and removed
		// afterwards; if the commit throws, the removal is skipped and the exception propagates.
		calculator.pushNameSpace(parameterNameSpace);

		DBFeedback feedback = manipulation.commit2dbAndFeedback(calculator);

		calculator.removeNameSpace(parameterNameSpace);

		PrintWriter out = WebUtils.createPrintWriter(res);
		out.write(feedback != null ? feedback.toJSON().toString() : "success");
		out.flush();
		out.close();
	}

}
