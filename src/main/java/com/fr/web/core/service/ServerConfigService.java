/*
 * Routes admin actions whose names begin with fr_server to handlers that either read server
 * settings (mail, cache, general config, connection pool, JDBC connections) into JSON for the
 * response, or parse a JSON request parameter, apply it to the shared managers reached through
 * FRContext and persist the changed manager with writeResource. Every handler opens its own writer
 * on the response and flushes and closes it before returning. Setter handlers reply with the plain
 * text success or with the message of the exception they caught. Getter handlers print a JSON
 * object or array.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.cache.store.MemoryStoreEvictionPolicy;
import com.fr.base.core.BaseCoreUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.print.PrintUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.MemoryConnection;
import com.fr.report.ReportWebAttr;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.schedule.output.EmailNotification;
import com.fr.web.core.ServerConstants;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器配置。
 */
public class ServerConfigService extends NoSessionIDService {
	/**
	 * Eagerly created single instance; the private constructor keeps getInstance the only way to
	 * reach it.
	 */
	private static ServerConfigService SERVER_SERVICE = new ServerConfigService();
	private ServerConfigService() {
	}

	public static ServerConfigService getInstance() {
		return SERVER_SERVICE;
	}

	/**
	 * Only a prefix check, so an action such as fr_server_unknown is accepted here but then
	 * matched by no branch in process, and no reply is written.
	 */
	public boolean accept(String action) {
		return action.startsWith("fr_server");
	}

	/**
	 * Dispatch is by exact string equality, and unmatched actions fall through without writing
	 * anything. Handlers are private and are reached only through this method.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String action) throws Exception {

		if (action == null) {
			return;
		} else if ("fr_server_testmail".equals(action)) {
			dealWithTestMail(req, res);
			return;
		} else if ("fr_server_emailattrset".equals(action)) {
			dealWithEmailAttrSet(req, res);
			return;
		} else if ("fr_server_getmailinfo".equals(action)) {
			dealWithGetMailInfo(req, res);
			return;
		} else if ("fr_server_getcacheinfo".equals(action)) {
			dealWithGetCacheInfo(req, res);
			return;
		} else if ("fr_server_cacheattrset".equals(action)) {
			dealWithCacheAttrSet(req, res);
			return;
		} else if ("fr_server_getconfiginfo".equals(action)) {
			dealWithGetConfigInfo(req, res);
			return;
		} else if ("fr_server_configattrset".equals(action)) {
			dealWithConfigAttrSet(req, res);
			return;
		} else if ("fr_server_getconpoolinfo".equals(action)) {
			dealWithGetConPoolInfo(req, res);
			return;
		} else if ("fr_server_getconnectioninfo".equals(action)) {
			dealWithGetConnectionInfo(req, res);
			return;
		} else if ("fr_server_connectionattrset".equals(action)) {
			dealWithConnectionAttrSet(req, res);
			return;
		}
	}

	/**
	 * Sends a test mail with a throwaway EmailManager built from the request JSON, so the shared
	 * mail settings are left unchanged. Any Exception, including a failed send, is caught, and its
	 * message becomes the reply instead of success.
	 */
	private static void dealWithTestMail(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		PrintWriter writer = WebUtils.createPrintWriter(response);
		String resultInfo = "success";
		try {
			String emailToAttrStr = WebUtils.getHTTPRequestParameter(request,
					"emailToAttr");
			jo = new JSONObject(emailToAttrStr);
			EmailManager manager = new EmailManager();
			manager.setMailHost(jo.getString("serverName"));
			manager.setUser(jo.getString("userName"));
			manager.setPassword(jo.getString("passWord"));
			manager.setFromEmailAddress(jo.getString("fromAddress"));
			manager.sendTestMail(jo.getString("toAddress"));
		} catch (Exception exp) {
			FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
			resultInfo = exp.getMessage();
		}

		writer.write(resultInfo);
		writer.flush();
		writer.close();
	}

	/**
	 * Applies the JSON to the shared email manager in memory, then writes the config manager
	 * resource. Only JSONException is caught; any other exception leaves this method before a
	 * reply is written.
	 */
	private static void dealWithEmailAttrSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		PrintWriter writer = WebUtils.createPrintWriter(response);
		String resultInfo = "success";
		try {
			String emailAttrJsonStr = WebUtils.getHTTPRequestParameter(request, "emailAttrJson");
			jo = new JSONObject(emailAttrJsonStr);
			EmailNotification.getEmailManager().parseJSON(jo);
			FRContext.getCurrentEnv().writeResource(FRContext.getConfigManager());
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			resultInfo = e.getMessage();
		}
		writer.write(resultInfo);
		writer.flush();
		writer.close();
	}

	/**
	 * Replies with the host, user and sender address under the same keys dealWithTestMail reads,
	 * but no password.
	 */
	private static void dealWithGetMailInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject();
		String mailHost = EmailNotification.getEmailManager().getMailHost();
		String user = EmailNotification.getEmailManager().getUser();
		String fromAddr = EmailNotification.getEmailManager().getFromEmailAddress();

		jo.put("serverName", mailHost);
		jo.put("userName", user);
		jo.put("fromAddress", fromAddr);
		writer.print(jo);
		writer.flush();
		writer.close();
	}

	/**
	 * The first four values come from the database cache config. alwaysReloadTpl comes from the
	 * cache manager itself, the same split dealWithCacheAttrSet uses when saving.
	 */
	private static void dealWithGetCacheInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject();
		final int max = FRContext.getCacheManager().getDbConfig().getMaxElementsInMemory();
		MemoryStoreEvictionPolicy strategy = FRContext.getCacheManager().getDbConfig().getMemoryStoreEvictionPolicy();
		long tTI = FRContext.getCacheManager().getDbConfig().getTimeToIdleSeconds();
		long tTL = FRContext.getCacheManager().getDbConfig().getTimeToLiveSeconds();
		boolean isAlwaysReloadTpl= FRContext.getCacheManager().isAlwaysReloadTpl();

		jo.put("maxElementsInMemory", max);
		jo.put("memoryStoreEvictionPolicy", strategy);
		jo.put("timeToIdleSeconds", tTI);
		jo.put("timeToLiveSeconds", tTL);
		jo.put("alwaysReloadTpl",isAlwaysReloadTpl);

		writer.print(jo);
		writer.flush();
		writer.close();
	}

	/**
	 * parseJSON updates the DB cache config before alwaysReloadTpl is read. If that key is
	 * missing, getBoolean throws after the config has already changed in memory, and writeResource
	 * is skipped.
	 */
	private static void dealWithCacheAttrSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		PrintWriter writer = WebUtils.createPrintWriter(response);
		String resultInfo = "success";
		try {
			String cacheAttrJsonStr = WebUtils.getHTTPRequestParameter(request, "cacheAttrJson");
			jo = new JSONObject(cacheAttrJsonStr);
			FRContext.getCacheManager().getDbConfig().parseJSON(jo);
			FRContext.getCacheManager().setAlwaysReloadTpl(jo.getBoolean("alwaysReloadTpl"));
			FRContext.getCurrentEnv().writeResource(FRContext.getCacheManager());
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			resultInfo = e.getMessage();
		}
		writer.write(resultInfo);
		writer.flush();
		writer.close();
	}

	/**
	 * Gathers fixed folder names, encoding choices, current server flags, log levels and printers
	 * into one JSON object for the settings page.
	 */
	private static void dealWithGetConfigInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject();
		final String reportletsName = "reportlets";
		final String resourcesName = "resources";
		final String charSet = FRContext.getConfigManager().getServerCharset();
		final String[] codeArray = ServerConstants.ENCODING_ARRAY;
		final String servletMapping = FRContext.getConfigManager().getServletMapping();
		final boolean isSupportGzip = FRContext.getConfigManager().isSupportGzip();
		final boolean isPopupFlashPrintSetting = FRContext.getConfigManager().isPopupFlashPrintSetting();
		final boolean isPopupPdfPrintSetting = FRContext.getConfigManager().isPopupPdfPrintSetting();
		final boolean isLicUseLock =FRContext.getConfigManager().isLicUseLock();

		// The three log levels offered to the client, in order from most to least severe.
		final Level[] log_levels = new Level[3];
		log_levels[0] = Level.SEVERE;
		log_levels[1] = Level.WARNING;
		log_levels[2] = Level.INFO;
		final Level serverLogLevel = FRContext.getConfigManager().getServerLogLevel();

		final int concurrencyOnce = FRContext.getConfigManager().getConcurrencyOnce();

		final String[] printerNameArray = PrintUtils.getSystemPrinterNameArray();
		final Printer printer = FRContext.getConfigManager().getReportWebAttr().getPrinter();
		// With no Printer configured the client still receives an empty list rather than a missing
		// value.
		final String[] activePrinters = printer != null ? printer.getPrinters() : new String[0];

		jo.put("reportletsName", reportletsName);
		jo.put("resourcesName", resourcesName);
		jo.put("serverCharSet", charSet);
		jo.put("encodingArray", codeArray);
		// The key is spelled serverletMapping here and in dealWithConfigAttrSet, so renaming it
		// means changing both places and the client.
		jo.put("serverletMapping", servletMapping);
		jo.put("isSupportGzip", isSupportGzip);
		jo.put("isLicUseLock",isLicUseLock);
		jo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);
		jo.put("isPopupPdfPrintSetting",isPopupPdfPrintSetting);
		jo.put("LOG_LEVELS", log_levels);
		jo.put("serverLogLevel", serverLogLevel);
		jo.put("concurrencyOnce", concurrencyOnce);
		jo.put("serverPrinterList", printerNameArray);
		jo.put("serverActivePrinterList", activePrinters);
		writer.print(jo);
		writer.flush();
		writer.close();
	}

	/**
	 * Each setter changes the shared config manager immediately. If a later key is missing and a
	 * JSONException is thrown, the earlier settings stay changed in memory, but nothing is
	 * persisted.
	 */
	private static void dealWithConfigAttrSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		PrintWriter writer = WebUtils.createPrintWriter(response);
		String resultInfo = "success";
		try {
			String configAttrJsonStr = WebUtils.getHTTPRequestParameter(request, "configAttrJson");
			jo = new JSONObject(configAttrJsonStr);
			FRContext.getConfigManager().setServerCharset(jo.getString("serverCharSet"));
			FRContext.getConfigManager().setServletMapping(jo.getString("serverletMapping"));
			FRContext.getConfigManager().setSupportGzip(jo.getBoolean("isSupportGzip"));
			FRContext.getConfigManager().setLicUseLock(jo.getBoolean("isLicUseLock"));
			FRContext.getConfigManager().setPopupFlashPrintSetting(jo.getBoolean("isPopupFlashPrintSetting"));
			FRContext.getConfigManager().setPopupPdfPrintSetting(jo.getBoolean("isPopupPdfPrintSetting"));

			// Level.parse accepts a level name such as WARNING or an integer string. An unknown
			// value throws IllegalArgumentException, which the JSONException handler does not
			// catch.
			final Level log_level = Level.parse(jo.getString("serverLogLevel"));
			FRContext.getConfigManager().setServerLogLevel(log_level);

			FRContext.getConfigManager().setConcurrencyOnce(jo.getInt("concurrencyOnce"));

			// Example: "p1,p2," becomes "p1,p2" and splits to {"p1","p2"}. An empty string skips
			// the split and leaves a zero-length array, which clears the active printers.
			String arrlist = jo.getString("serverActivePrinterList");
			String[] printers = new String[0];
			if (!arrlist.equals("")) {
				// the list ends with a separator, drop it before splitting
				printers = arrlist.substring(0, arrlist.length() - 1).split(",");
			}
			// A new Printer replaces any earlier one. It is attached before it is filled, which
			// works because webAttr keeps the same object that setPrinters then updates.
			ReportWebAttr webAttr = FRContext.getConfigManager().getReportWebAttr();
			Printer printerInstance = new Printer();
			webAttr.setPrinter(printerInstance);
			printerInstance.setPrinters(printers);

			// The config manager is written only once every setter has succeeded.
			FRContext.getCurrentEnv().writeResource(FRContext.getConfigManager());
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			resultInfo = e.getMessage();
		}
		writer.write(resultInfo);
		writer.flush();
		writer.close();
	}

	/**
	 * Joins the pool's connection descriptions with <br> so the client can show them as HTML
	 * lines.
	 */
	private static void dealWithGetConPoolInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject();
		String formatInfo = BaseCoreUtils.join(MemoryConnection.allConnectionInfo(), "<br>") ;
		jo.put("poolInfo", formatInfo);
		writer.print(jo);
		writer.flush();
		writer.close();
	}

	/**
	 * Lists only JDBC connections, in the order the data source manager iterates them. Other
	 * connection types are skipped, and passwords are not sent.
	 */
	private void dealWithGetConnectionInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response);
		Iterator iter = FRContext.getDatasourceManager().getConnectionNameIterator();
		JSONArray ja = new JSONArray();
		while (iter.hasNext()) {
			String connName = (String) iter.next();
			Connection somecon = FRContext.getDatasourceManager().getConnection(connName);

			if (!(somecon instanceof JDBCDatabaseConnection)) {
				continue;
			}

			JSONObject jo = new JSONObject();
			jo.put("name", connName);
			jo.put("driver", ((JDBCDatabaseConnection) somecon).getDriver());
			jo.put("url", ((JDBCDatabaseConnection) somecon).getURL());
			jo.put("user", ((JDBCDatabaseConnection) somecon).getUser());

			ja.put(jo);
		}
		writer.print(ja);
		writer.flush();
		writer.close();
	}

	/**
	 * Expects changedConName as a JSON array of connection names and connectionAttrJson as an
	 * object keyed by those names. Only the driver, url, user and password fields present for a
	 * name are overwritten. The cast assumes each named connection is a JDBC connection. A name
	 * missing from the object throws a JSONException after earlier connections have already been
	 * changed in memory, so nothing is persisted.
	 */
	private void dealWithConnectionAttrSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		JSONArray ja = null;
		PrintWriter writer = WebUtils.createPrintWriter(response);
		String resultInfo = "success";
		try {
			String connectionAttrJsonStr = WebUtils.getHTTPRequestParameter(request, "connectionAttrJson");
			jo = new JSONObject(connectionAttrJsonStr);
			String changedConNamesJsonStr = WebUtils.getHTTPRequestParameter(request, "changedConName");
			ja = new JSONArray(changedConNamesJsonStr);
			for (int i = 0; i < ja.length(); i++) {
				String connName = ja.getString(i);
				JDBCDatabaseConnection conInstance = (JDBCDatabaseConnection) FRContext.getDatasourceManager().getConnection(connName);
				if (jo.getJSONObject(connName).has("driver")) {
					conInstance.setDriver(jo.getJSONObject(connName).getString("driver"));
				}
				if (jo.getJSONObject(connName).has("url")) {
					conInstance.setURL(jo.getJSONObject(connName).getString("url"));
				}
				if (jo.getJSONObject(connName).has("user")) {
					conInstance.setUser(jo.getJSONObject(connName).getString("user"));
				}
				if (jo.getJSONObject(connName).has("password")) {
					conInstance.setPassword(jo.getJSONObject(connName).getString("password"));
				}
			}
			// Data source settings are written once, after every listed connection has been
			// updated.
			FRContext.getCurrentEnv().writeResource(FRContext.getDatasourceManager());
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			resultInfo = e.getMessage();
		}
		writer.write(resultInfo);
		writer.flush();
		writer.close();
	}

}
