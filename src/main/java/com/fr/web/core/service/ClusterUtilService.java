/*
 * Handles the cluster test operations and decides whether an incoming report request should be
 * proxied to another cluster node. CheckClusterDispatch and CheckClusterShare each pick a target
 * service name. doRedirect then builds a POST through createMethod, which copies the request's
 * parameters and most of its headers and adds a __redirect_from tag, and streams the target's
 * reply back through the servlet response. Both checks return false when that tag is present, so a
 * forwarded request is never forwarded a second time. The static shareAvailable flag is set once
 * at class load and gates sharing together with the configured isUseShare switch.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import org.json.JSONObject;
import com.fr.base.core.util.A.A;
import com.fr.report.ReportWebAttr;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.util.Utils;
import com.fr.web.cache.ReportManager;
import com.fr.web.cache.WebletFactory;
import com.fr.web.cluster.ClusterService;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 用于集群工具相关的Service 作为一个ServiceProcesser 实现Accept和Process 接口
 */
public class ClusterUtilService extends NoSessionIDService {

	/**
	 * 集群共享是否可以使用，只有另外功能也可以用的时候，集群共享才能用
	 */
	private static boolean shareAvailable = true;

	static {
		// Decodes the bytes from FRCoreContext into the buffer; any exception is swallowed so that
		// class loading never fails at this step.
		byte[] bytes = FRCoreContext.getBytes();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			RSADecode.decode(bytes, baos);
		} catch (Exception e) {
			// do nothing
		}

		try {
			JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
			// Sharing is available only while the decoded "deadline" value is greater than the
			// current epoch milliseconds and A.T.E() also returns true.
			shareAvailable = (jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis() && A.T.E());
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Eagerly created singleton; the constructor is private, so getInstance is the only way to
	 * obtain it.
	 */
	private static ClusterUtilService CLUSTERUTIL_SERVICE = new ClusterUtilService();

	public static ClusterUtilService getInstance() {
		return CLUSTERUTIL_SERVICE;
	}

	private ClusterUtilService() {
	}

	@Override
	public boolean accept(String op) {
		// Claims exactly three op names, and process dispatches on the same strings, so a new op
		// must be added to both methods.
		return "cluster_test_all".equals(op) || "cluster_test".equals(op) || "test_cluster".equals(op);
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		if ("cluster_test_all".equals(op)) {
			ClusterTestAll(req, res);
		} else if ("cluster_test".equals(op)) {
			clusterTest(req, res);
		} else if ("test_cluster".equals(op)) {
			reClusterTest(req, res);
		}
	}

	/**
	 * Proxies the current request to toService and relays the answer. A non-200 status is only
	 * logged, and the headers and body are still copied to res. transfer-encoding and
	 * content-length are skipped because the body is re-streamed through res rather than passed on
	 * byte-for-byte with its original framing. releaseConnection in finally frees the connection
	 * even if copying throws.
	 */
	private static void doRedirect(HttpServletRequest req, HttpServletResponse res, ClusterService toService,
			ClusterService fromService, NameValuePair[] addcParams) throws IOException {
		// 生成Redirect的Method对象
		PostMethod method = createMethod(req, toService, fromService, addcParams);

		HttpClient client = new HttpClient();
		int statusCode = client.executeMethod(method);

		if (statusCode != HttpStatus.SC_OK) {
			FRContext.getLogger().log(Level.WARNING, "Cluster Redirect Method failed: " + method.getStatusLine());
		}

		try {
			Header[] headers = method.getResponseHeaders();
			for (int i = 0; i < headers.length; i++) {
				if (!headers[i].getName().equalsIgnoreCase("transfer-encoding")
						&& !headers[i].getName().equalsIgnoreCase("content-length")) {
					res.setHeader(headers[i].getName(), headers[i].getValue());
				}
			}
			InputStream in = method.getResponseBodyAsStream();
			if (in != null) {
				Utils.copyBinaryTo(in, res.getOutputStream());
			}

		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * 生成Redirect method
	 * 
	 * @param req
	 * @param toService
	 * @param fromService
	 * @param addcParams
	 * @return
	 */
	private static PostMethod createMethod(HttpServletRequest req, ClusterService toService,
			ClusterService fromService, NameValuePair[] addcParams) {
		// Starts from the target's servlet URL with gzip=false, then appends every value of every
		// incoming parameter, so multi-valued parameters keep all their entries.
		PostMethod method = createDefaultMethod(req, toService);

		Enumeration<?> itor = req.getParameterNames();
		while (itor.hasMoreElements()) {
			String name = (String) itor.nextElement();
			String[] values = req.getParameterValues(name);
			for (int i = 0; i < values.length; i++) {
				NameValuePair pair = new NameValuePair();
				pair.setName(name);
				pair.setValue(values[i]);
				method.addParameter(pair);
			}
		}

		// 来源服务
		method.addParameter("__redirect_from",
				fromService == null ? "unknown" : (fromService.getServiceName() + ""));

		// 设置 Header
		Enumeration<?> headerNames = req.getHeaderNames();
		// Copies incoming headers except host, refer and content-length. The client derives host
		// from the target URL, and the POST body is rebuilt, so the old length would not match it.
		while (headerNames.hasMoreElements()) {
			String headerName = (String) headerNames.nextElement();
			if (headerName.equalsIgnoreCase("host") || headerName.equalsIgnoreCase("refer")
					|| headerName.equalsIgnoreCase("content-length")) {
				continue;
			}
			method.setRequestHeader(headerName, req.getHeader(headerName));
		}

		// Extra parameters are appended after the copied ones; a null array adds nothing.
		if (addcParams != null) {
			method.addParameters(addcParams);
		}

		return method;
	}

	private static PostMethod createDefaultMethod(HttpServletRequest req, ClusterService toService) {
		PostMethod method = new PostMethod("http://" + toService.getIp() + ":" + toService.getPort() + "/"
				+ toService.getWebAppName() + "/" + FRContext.getConfigManager().getServletMapping());

		// 不使用 gzip
		method.addParameter("gzip", "false");

		return method;
	}

	/**
	 * 判断是否需要集群重定向，如果需要就把当前请求重定向到正确的集群服务器。
	 * 可通过 cluster_redirect 参数指定重定向的目标服务
	 * 
	 * @param req
	 * @param res
	 * @param op
	 *            命令
	 * @param id
	 *            ID
	 * @return 是否重定向
	 * @throws IOException
	 */
	public static boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String op, String id)
			throws IOException {

		// 初始化ClusterService
		FRContext.getClusterConfigManager().initClusterServiceConfig(req);

		// 记录是否已经重新定向了请求，避免死循环
		if (req.getParameter("__redirect_from") != null) {
			// 之前有重定向过
			return false;
		}

		// 获得重定向的ID
		String redrID = null;
		// 指定重定向
		String _redrID = req.getParameter("cluster_redirect");
		// Target priority: an explicit cluster_redirect parameter wins, then the part of id before
		// its first underscore, then, for attach ops, the same prefix of the id parameter. With id
		// "node2_abc" the target is node2. An id made only of underscores splits to an empty array
		// and leaves redrID null.
		if (_redrID != null) {
			redrID = _redrID;
		} else if (id != null) {
			// 根据id的情况定重定向
			String[] sub = id.split("_");
			if (sub.length > 0) {
				redrID = sub[0];
			}
		} else if (op != null && op.startsWith("attach")) {
			// 根据attach拼的id定重定向
			String attachID = WebUtils.getHTTPRequestParameter(req, "id");
			if (attachID != null) {
				String[] sub = attachID.split("_");
				if (sub.length > 0) {
					redrID = sub[0];
				}
			}
		}

		ClusterService selfRS = FRContext.getClusterConfigManager().getSelfService();
		if (redrID != null) {
			// A target equal to this node's own name means the request is served locally.
			if (selfRS != null && selfRS.getServiceName().equals(redrID)) {
				// 是自身，返回就可以了
				return false;
			}
			// 开始Redirect！
			ClusterService toService = FRContext.getClusterConfigManager().getService(redrID);
			// An unknown service name falls through to false without logging, so the request is
			// handled locally.
			if (toService != null) {
				// selfRS may be null here; createMethod then sends __redirect_from=unknown, which
				// still marks the request as forwarded.
				doRedirect(req, res, toService, selfRS, null);

				// 成功重定向了
				return true;
			}
		}

		return false;
	}

	/**
	 * 集群共享是否可以使用
	 * 
	 * @param req
	 * @param res
	 * @return
	 * @throws IOException
	 */
	public static boolean CheckClusterShare(HttpServletRequest req, HttpServletResponse res) throws IOException {

		// Both the configured share switch and the class-level flag must be on.
		if (!FRContext.getClusterConfigManager().isUseShare() || !shareAvailable) {
			return false;
		}

		// 记录是否已经重新定向了请求，避免死循环
		if (req.getParameter("__redirect_from") != null) {
			// 之前有重定向过
			return false;
		}

		// Redirect ID
		String redrID = null;

		ClusterService selfService = FRContext.getClusterConfigManager().getSelfService();
		if (selfService == null || StringUtils.isBlank(selfService.getServiceName())) {
			// 找不到自身信息，返回
			FRContext.getLogger().log(Level.WARNING, "Can not find Own Service Info. Cluster_Share can not work.");
			return false;
		}

		// 模板
		String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");

		// Only template reportlets take part; for any other reportlet redrID stays null and the
		// method returns false.
		if (WebletFactory.isTemplateReportletURL(reportlet)) {
			// 获取模板
			TemplateWorkBook tb = ReportManager.getInstance().getReportEntry(reportlet).getWorkBookTemplate();

			if (ReportUtils.hasLayerReport4Template(tb)) {
				// 有层式报表就不进行集群共享
				return false;
			}

			// 有效时间
			long validateTime = 0;
			ReportWebAttr attr = tb.getReportWebAttr();
			if (attr != null) {
				validateTime = attr.getCacheValidateTime();
			}

			// A template without ReportWebAttr keeps 0, so it is excluded like any validity value
			// below 20000.
			if (validateTime < 20000L) {
				// 不需要共享
				return false;
			}

			// 反馈 Service Name
			String fbServiceName = null;

			ClusterService mainService = FRContext.getClusterConfigManager().getMainService();

			if (mainService == null || StringUtils.isBlank(mainService.getServiceName())) {
				// 找不到主Service信息，返回
				FRContext.getLogger().log(Level.WARNING,
						"Can not find Main Service Info. Cluster_Share can not work.");
				return false;
			}

			// Reference comparison: the main node answers the share query in-process through
			// ClusterShareService, and every other node asks the main node over HTTP.
			if (mainService == selfService) {
				// 是自身，向ClusterShareService查询
				Map orgPmMap = WebUtils.parameters4SessionIDInfor(req);
				// 传入Map中的值的类型可能不是String，要么修改WebUtils的类型，要么自己处理一遍
				Map pmMap = WebUtils.dealWithExecuteParamMap(orgPmMap);
				fbServiceName = ClusterShareService.getShareServiceName4Public(reportlet, selfService.getServiceName(),
						pmMap, validateTime);
			} else {
				// 参数
				NameValuePair[] addcParams = new NameValuePair[4];
				addcParams[0] = new NameValuePair("op", "cluster_share");
				addcParams[1] = new NameValuePair("CS_BOOKPATH", reportlet);
				addcParams[2] = new NameValuePair("CS_SN", selfService.getServiceName());
				addcParams[3] = new NameValuePair("CS_VT", validateTime + "");

				// 生成Redirect的Method对象
				PostMethod method = createMethod(req, mainService, selfService, addcParams);

				HttpClient client = new HttpClient();

				int statusCode = client.executeMethod(method);

				if (statusCode != HttpStatus.SC_OK) {
					// 连接MainService失败
					FRContext.getLogger().log(Level.WARNING, "Connect to MainService Failed: " + statusCode);
					// Released here because the early return happens before the try/finally below
					// is entered.
					method.releaseConnection();
					return false;
				}

				try {
					String msRE = method.getResponseBodyAsString();
					if (StringUtils.isNotBlank(msRE)) {
						// The expected reply is "SN", one separator character and then the service
						// name, so substring(3) on "SN:node2" yields "node2". Any other non-blank
						// reply is logged and stops sharing. A blank reply leaves fbServiceName
						// null, and the method returns false.
						if (msRE.startsWith("SN")) {
							fbServiceName = msRE.substring(3);
						} else {
							// 连接MainService失败
							FRContext.getLogger().log(Level.WARNING, "Connect to MainService: " + msRE);
							return false;
						}
					}
				} finally {
					method.releaseConnection();
				}
			}

			if (fbServiceName != null) {
				// If the chosen node is this one, the report is served locally.
				if (selfService.getServiceName().equals(fbServiceName)) {
					// 自身，返回
					return false;
				} else {
					// Share到了目标Service
					redrID = fbServiceName;
				}
			}
		}

		// 开始重定向
		if (redrID != null) {
			// 开始Redirect！
			ClusterService toService = FRContext.getClusterConfigManager().getService(redrID);
			if (toService != null) {
				// 标记为共享重定向
				NameValuePair[] addcParams = new NameValuePair[1];
				// Marks the forwarded request as a share redirect, in addition to the
				// __redirect_from tag that createMethod adds.
				addcParams[0] = new NameValuePair("__cluster_rd_share", "true");

				doRedirect(req, res, toService, selfService, addcParams);

				// 成功重定向了
				return true;
			} else {
				// An unmatched name is logged, and the request continues locally.
				FRContext.getLogger().log(Level.WARNING, "UnMatched ServiceName :" + redrID);
			}
		}

		// 此处已经确定，没有Redirect
		return false;
	}

	/**
	 * Writes an HTML status page listing the cluster and share switches, this node's address, and
	 * the main node when sharing is on. It also lists the reply of each other node to a
	 * test_cluster ping, which reClusterTest answers with the plain text OK.
	 */
	private static void clusterTest(HttpServletRequest req, HttpServletResponse res) throws IOException {
		PrintWriter out = res.getWriter();

		out.print("<html>");
		if (FRContext.getClusterConfigManager().isUseCluster()) {
			out.print("Cluster is start!<br/>");

			out.print("Cluster Share is ");
			if (!FRContext.getClusterConfigManager().isUseShare() || !shareAvailable) {
				out.print("not ");
			}
			out.print("start!<br/>");

			// 自身的
			ClusterService selfRS = FRContext.getClusterConfigManager().getSelfService();
			if (selfRS != null) {
				out.print("SELF:<br/>");
				out.print("ServiceName:" + selfRS.getServiceName() + "<br/>");
				out.print("IP:" + selfRS.getIp() + "<br/>");
				out.print("PORT:" + selfRS.getPort() + "<br/>");
				out.print("WebAppName:" + selfRS.getWebAppName() + "<br/>");
				out.print("<br/>");
			} else {
				out.print("<font color='red'>");
				out.print("Can not find Own Service Info. <br/>" + //
						"LocalIP:" + FRContext.getClusterConfigManager().getLocalIp() + "<br/>" + //
						"LocalPort:" + FRContext.getClusterConfigManager().getLocalPort() + "<br/>");
				out.print("</font><br/>");
			}

			// 主Service
			if (FRContext.getClusterConfigManager().isUseShare() && shareAvailable) {
				ClusterService mainService = FRContext.getClusterConfigManager().getMainService();
				out.print("<font color='blue'>Main Service Name: "
						+ (mainService == null ? null : (mainService.getServiceName())) + "</font><br/>");
			}

			// 其他的
			out.print("Other Server List:<br/>");
			List otherRSList = FRContext.getClusterConfigManager().getOtherServices();

			for (int i = 0; i < otherRSList.size(); i++) {
				ClusterService rs = (ClusterService) otherRSList.get(i);
				out.print("NO" + (i + 1) + ": ");
				out.print("ServiceName:" + rs.getServiceName() + " = " + rs.getIp() + ":" + rs.getPort() + "/"
						+ rs.getWebAppName() + " - ");

				try {
					// A non-200 status comes back as the number in text form and is printed in
					// green like a reply; only an IOException is printed in red.
					String res_info = testOtherClusterService(rs, "test_cluster");
					out.print("<font color='green'>" + res_info + "</font><br/>");
				} catch (IOException e) {
					out.print("<font color='red'>" + e.getMessage() + "</font><br/>");
				}
				out.print("<br/><br/>");
			}
		} else {
			out.print("Cluster is close!<br/>");
		}

		out.print("</html>");
	}

	/**
	 * Builds the same page as clusterTest, except that each other node is sent cluster_test. Each
	 * peer's whole status page, including its own pings of its peers, is therefore embedded here.
	 */
	private static void ClusterTestAll(HttpServletRequest req, HttpServletResponse res) throws IOException {
		PrintWriter out = res.getWriter();
		out.print("<html>");

		if (FRContext.getClusterConfigManager().isUseCluster()) {
			out.print("Cluster is start<br/>");

			ClusterService selfRS = FRContext.getClusterConfigManager().getSelfService();
			if (selfRS != null) {
				out.print("SELF:<br/>");
				out.print("ServiceName:" + selfRS.getServiceName() + "<br/>");
				out.print("IP:" + selfRS.getIp() + "<br/>");
				out.print("PORT:" + selfRS.getPort() + "<br/>");
				out.print("WebAppName:" + selfRS.getWebAppName() + "<br/>");
				out.print("<br/>");
			} else {
				out.print("<font color='red'>");
				out.print("Can not find Own Service Info. LocalIP:"
						+ FRContext.getClusterConfigManager().getLocalIp() + "LocalPort:"
						+ FRContext.getClusterConfigManager().getLocalPort() + "<br/>");
				out.print("</font><br/>");
			}

			// 主Service
			if (FRContext.getClusterConfigManager().isUseShare() && shareAvailable) {
				ClusterService mainService = FRContext.getClusterConfigManager().getMainService();
				out.print("<font color='blue'>Main Service Name: "
						+ (mainService == null ? null : mainService.getServiceName()) + "<br/></font>");
			}

			// 其他的
			out.print("Other Server List:<br/>");
			List otherRSList = FRContext.getClusterConfigManager().getOtherServices();

			for (int i = 0; i < otherRSList.size(); i++) {
				ClusterService rs = (ClusterService) otherRSList.get(i);

				out.print("NO" + (i + 1) + ": ");
				out.print("ServiceName:" + rs.getServiceName() + " = " + rs.getIp() + ":" + rs.getPort() + "/"
						+ rs.getWebAppName() + "<br/>");

				out.print("------------------------------------------<br/>");
				out.print("Test it(op = " + "cluster_test" + ") - RE:<br/>");
				try {
					String res_info = testOtherClusterService(rs, "cluster_test");
					out.print(res_info + "<br/>");
				} catch (IOException e) {
					out.print(e.getMessage() + "<br/>");

				}

				out.print("------------------------------------------<br/>");

				out.print("<br/><br/><br/><br/>");
			}
		} else {
			out.print("Cluster is close!<br/>");
		}

		out.print("</html>");
	}

	/**
	 * Posts only the op parameter to the node's servlet URL. It returns the reply body, or the
	 * status code as text (for example "404") when the status is not 200; the connection is
	 * released on both paths.
	 */
	private static String testOtherClusterService(ClusterService service, String op) throws IOException {
		PostMethod method = new PostMethod("http://" + service.getIp() + ":" + service.getPort() + "/"
				+ service.getWebAppName() + "/" + FRContext.getConfigManager().getServletMapping());
		method.addParameter("op", op);

		HttpClient client = new HttpClient();
		int statusCode = client.executeMethod(method);
		if (statusCode != HttpStatus.SC_OK) {
			method.releaseConnection();
			return statusCode + "";
		}
		try {
			return method.getResponseBodyAsString();
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Answers the test_cluster ping that clusterTest sends from another node.
	 */
	private static void reClusterTest(HttpServletRequest req, HttpServletResponse res) throws IOException {
		PrintWriter out = res.getWriter();
		out.print("OK");
	}

	/**
	 * 获取本机IP
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getLocalIP() throws Exception {

		// Returns the first site-local, non-loopback address whose text has no colon, which
		// excludes IPv6 forms, in interface enumeration order; returns null when no address
		// matches.
		Enumeration allNetInterfaces = NetworkInterface.getNetworkInterfaces();
		InetAddress ip = null;
		while (allNetInterfaces.hasMoreElements()) {
			NetworkInterface netInterface = (NetworkInterface) allNetInterfaces.nextElement();
			Enumeration addresses = netInterface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				ip = (InetAddress) addresses.nextElement();
				if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) { // 127.开头的都是lookback地址
					return ip.getHostAddress();
				}
			}
		}
		return null;
	}

}
