/*
 * Serves web requests whose op begins with adhoc: it lists, adds, renames, deletes and previews ad
 * hoc datasets held by the datasource manager, lists connections, database tables and table data,
 * renders the analysis HTML templates, and saves analysis definitions and results. Callers get the
 * single shared instance from getInstance; accept decides whether an op is taken, and process
 * sends it to at most one handler by exact string match. Several handlers look up an
 * ADHOCTableData by name, read column names or values from a data model they then release, and
 * write JSON through dealPrinter. dealPrinter closes the writer, so each request gets a single
 * body, and a failed lookup answers with the literal text false.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.core.util.A.A;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.DatasourceManager;
import com.fr.data.DataModel;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.web.HttpServletReportletRequest;
import com.fr.web.core.WebUtils;
import com.fr.web.core.analysis.AnalyDefCreator;
import com.fr.web.core.analysis.AnalyDefFactory;
import com.fr.web.core.analysis.AnalysisPortUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * adhoc服务
 */
public class ADHOCReportService extends NoSessionIDService {

	/**
	 * Prefix tested by accept; any op starting with it is claimed here, even ones process does not
	 * list.
	 */
	public static String KEY = "adhoc";
	/**
	 * Op values are compared in process with equals, so an op must match exactly, including case.
	 */
	public static String ADHOCDATA = "adhoc_dataset";
	public static String ADHOCDESIGN = "adhoc_design";

	public static String GETCONNECTIONSNAME = "adhoc_getconnectionsname";
	public static String GETDBDATASNAME = "adhoc_getdbdatasname";
	public static String GETDBDATATABLES = "adhoc_getdbdatatables";
	public static String GETTABLEFIELDS = "adhoc_gettablefields";
	public static String ADDVIEW = "adhoc_addview";
	
	public static String GETVIEW = "adhoc_getview";
	public static String GETVIEWSNAME = "adhoc_getviewsname";
	public static String EDITVIEW = "adhoc_editview";
	public static String GETVIEWPARTDATA = "adhoc_getviewpartdata";
	
	public static String GETVIEWDESCRIPTION = "adhoc_getviewdescription";
	public static String GETVIEWFIELDS = "adhoc_getviewfields";
	public static String GENERATEREPORT = "adhoc_generatereport";
	
	// adhoc分析参数
	public static String ANALYDS = "adhoc_analyds";
    public static String ANALYSIS = "adhoc_analysis";
    public static String ANALY_SAVE_DEFINITION = "adhoc_savedef";
    public static String ANALY_SAVE_RESULT = "adhoc_saveres";
    public static String ANALY_DEF = "analydef";
    public static String ANALYSIS_CREATE_DEFINITION = "adhoc_createad";

	// 单例
	private static ADHOCReportService ADHOCSERVICE = new ADHOCReportService();

	/**
	 * Private so that the static instance below is the only one; callers reach it through
	 * getInstance.
	 */
	private ADHOCReportService() {
	}

	public static ADHOCReportService getInstance() {
		return ADHOCSERVICE;
	}

	/**
	 * Each branch calls one handler; an op that matches none of them falls through and writes no
	 * response at all.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		if (ADHOCDATA.equals(op)) {
			// 新建数据集页面
			generateADHOCData(req, res);
		} else if (ADHOCDESIGN.equals(op)) {
			// 新建分析页面
			generateADHOCDesign(req, res);
		} else if ("adhoc_getdatanames".equals(op)) {
			// 获取所有数据集名称 
			dealADHOCDataNames(req, res);
		} else if ("adhoc_adddata".equals(op)) {
			// 添加数据集
			addADHOCData(req, res);
		} else if ("adhoc_getdata".equals(op)) {
			// 获取数据集
			dealGetADHOCData(req, res);
		} else if ("adhoc_editdata".equals(op)) {
			// 修改名称
			dealEditADHOCData(req, res);
		} else if ("adhoc_removedata".equals(op)) {
			// 删除数据集
			dealRemoveADHOCData(req);
		} else if ("adhoc_getdatasourcenames".equals(op)) {
			// 获取所有数据连接名称
			dealGetDataNames(req, res);
		} else if ("adhoc_getdetail".equals(op)) {
			// 获取数据集描述(e.g. 列字段 + 数据)
			dealGetDataDetail(req, res);
		} else if ("adhoc_getdatafields".equals(op)) {
			// 获取数据集字段
			dealGetDataFields(req, res);
		} else if ("adhoc_design_viewlist".equals(op)) {
			// 获取指定视图包含的字段名
			dealGetViewList(req, res);
		} else if ("adhoc_gettabledatanames".equals(op)) {
			// 获取所有数据集
			dealGetTableDataNames(req, res);
		} else if ("adhoc_gettablenames".equals(op)) {
			// 根据数据连接获取所有数据库表
			dealGetTableNames(req, res);
		} else if(ANALYDS.equals(op)){
            // adhoc分析-选择数据集
            analysisDsList(req, res);
        } else if(ANALYSIS.equals(op)){
            // adhoc分析-分析页面
            initAnalysisPanel(req, res);
        } else if (ANALY_SAVE_DEFINITION.equals(op)){
            // adhoc分析-保存分析定义
            saveDefinition(req, res);
        } else if(ANALYSIS_CREATE_DEFINITION.equals(op)){
            // adhoc分析-生成分析定义
            createDefinition(req, res);
        } else if(ANALY_SAVE_RESULT.equals(op)){
            // adhoc分析-保存分析结果
            saveResult(req, res);
        }
	}

	private static void dealADHOCReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
	}
	
	/**
	 * 获取指定视图包含的字段
	 * @param req
	 * @param res
	 */
	private static void dealGetViewList(HttpServletRequest req, HttpServletResponse res) throws Exception {
	
		// The view name is used directly as the key for the datasource manager's ad hoc lookup.
		String viewName = WebUtils.getHTTPRequestParameter(req, "viewname");
		
		// A missing name gives null, which is answered with the false body; the cast assumes every
		// stored ad hoc entry is an ADHOCTableData.
		ADHOCTableData adhoc = (ADHOCTableData)FRContext.getDatasourceManager().getADHOC(viewName);
		if (adhoc == null) {
			dealFailedStatePrinter(res);
			return;
		}
		
		JSONArray data = new JSONArray();
		
		// A fresh data model is built per request and released on the line before printing, once
		// the column names have been copied out.
		DataModel dataModel = adhoc.createDataModel(null);
		
		for (int i = 0, len = dataModel.getColumnCount(); i < len; i++) {
			// Produces a flat array of column names in model order, e.g. ["ID","NAME"].
			data.put(dataModel.getColumnName(i));
		}
		
		dataModel.release();

		dealPrinter(res, CodeUtils.jsonEncode(data));
	}
	
	/**
	 * 获取指定视图的字段(值 + 显示文本)
	 * @param req
	 * @param res
	 */
	private static void dealGetDataFields(HttpServletRequest req, HttpServletResponse res) throws Exception {
	
		String viewName = WebUtils.getHTTPRequestParameter(req, "viewname");
		
		ADHOCTableData adhoc = (ADHOCTableData)FRContext.getDatasourceManager().getADHOC(viewName);
		if (adhoc == null) {
			dealFailedStatePrinter(res);
			return;
		}
		
		JSONArray data = new JSONArray();
		
		DataModel dataModel = adhoc.createDataModel(null);
		
		for (int i = 0, len = dataModel.getColumnCount(); i < len; i++) {
			// Value and text are both the column name, so a client list shows and submits the same
			// string, e.g. {"value":"ID","text":"ID"}.
			JSONObject names = new JSONObject().put("value", dataModel
					.getColumnName(i)).put("text", dataModel.getColumnName(i));
			data.put(names);
		}
		
		dataModel.release();

		dealPrinter(res, CodeUtils.jsonEncode(data));
	}
	
	/**
	 * 获取数据集描述(e.g.描述 + 字段)
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private static void dealGetDataDetail(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		String dataName = WebUtils.getHTTPRequestParameter(req, "dataname");
		
		ADHOCTableData adhoc = (ADHOCTableData)FRContext.getDatasourceManager().getADHOC(dataName);
		if (adhoc == null) {
			dealFailedStatePrinter(res);
			return;
		}
		
		JSONObject data = new JSONObject();
		JSONArray tableData = new JSONArray();
		
		DataModel dataModel = adhoc.createDataModel(null);
		
		// 只需要显示五条记录就够
		int displayRow = dataModel.getRowCount() > 5 ? 5 : dataModel.getRowCount();
		
		// Builds the table column by column: each inner array holds the column name followed by up
		// to displayRow values, e.g. columns A and B with two rows give [["A",a0,a1],["B",b0,b1]].
		for (int col = 0, len = dataModel.getColumnCount(); col < len; col++) {
			JSONArray column = new JSONArray();
			column.put(dataModel.getColumnName(col));
			for (int row = 0; row < displayRow; row++) {
				column.put(dataModel.getValueAt(row, col));
			}
			tableData.put(column);
		}
		
		// The response object pairs the dataset's description with the column-major preview built
		// above.
		data.put("description", adhoc.getDescription());
		data.put("tabledata", tableData);
		
		dataModel.release();
		
		dealPrinter(res, CodeUtils.jsonEncode(data));
	}
	
	
	/**
	 * 获取所有数据连接
	 * @param req
	 * @param res
	 */
	private static void dealGetDataNames(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Connection names come back as plain objects and are cast to String; each becomes a
		// value/text pair.
		Iterator it = FRContext.getDatasourceManager().getConnectionNameIterator();
		
		JSONArray data = new JSONArray();
		while (it.hasNext()) {
			String name = (String) it.next();
			JSONObject names = new JSONObject().put("value", name).put("text", name);
			data.put(names);
		}
		
		dealPrinter(res, CodeUtils.jsonEncode(data));
	}
	
	/**
	 * 根据数据连接获取数据表
	 * @param req
	 * @param res
	 */
	private static void dealGetTableNames(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String datalink = WebUtils.getHTTPRequestParameter(req, "datalink");
		
		JSONArray data = new JSONArray();
		// A null or empty datalink skips the lookup, so the response is just an empty array.
		if (StringUtils.isNotEmpty(datalink)) {
			DatabaseConnection dbc = (DatabaseConnection)FRContext.getDatasourceManager().getConnection(datalink);
			// Asks the current environment for the TABLE entries of that connection; each entry's
			// name fills both text and value.
			TableProcedure[] tables =  FRContext.getCurrentEnv().getTableProcedure(dbc, "TABLE", null);
			for (int i = 0, len = tables.length; i < len; i++) {
				JSONObject names = new JSONObject().put("text", tables[i].getName()).put("value", tables[i].getName());
				data.put(names);
			}
		}
		dealPrinter(res, CodeUtils.jsonEncode(data));
	}
	
	
	/**
	 * 获取所有数据集
	 * @param req
	 * @param res
	 */
	private static void dealGetTableDataNames(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Lists table data names in the same value/text shape used for connections.
		Iterator it = FRContext.getDatasourceManager().getTableDataNameIterator();
		
		JSONArray data = new JSONArray();
		while (it.hasNext()) {
			String name = (String) it.next();
			JSONObject names = new JSONObject().put("value", name).put("text", name);
			data.put(names);
		}
		
		dealPrinter(res, CodeUtils.jsonEncode(data));
	}

	/**
	 * 删除指定名称的数据集
	 * @param req
	 * @throws Exception
	 */
	private static void dealRemoveADHOCData(HttpServletRequest req) throws Exception {
		// Removes by the dataname parameter; this handler writes no response body.
		String name = WebUtils.getHTTPRequestParameter(req, "dataname");
			
		DatasourceManager dataSM = FRContext.getDatasourceManager();
		dataSM.removeADHOC(name);
	}
	
	/**
	 * 获取指定名称的数据集
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private static void dealGetADHOCData(HttpServletRequest req, HttpServletResponse res) throws Exception {
		DatasourceManager dataSM = FRContext.getDatasourceManager();
		
		// A name with no dataset answers false; otherwise the dataset's own JSON is returned.
		String name = WebUtils.getHTTPRequestParameter(req, "dataname");
		ADHOCTableData adhocdata = (ADHOCTableData)dataSM.getADHOC(name);
		if (adhocdata == null) {
			dealFailedStatePrinter(res);
			return;
		}
		
		dealPrinter(res, nameADHOCDataString(adhocdata, name));
	}
	
	private static String nameADHOCDataString(ADHOCTableData adhocdata, String name) throws Exception {
		// Starts from the dataset's own JSON and sets text to the name it is stored under, so the
		// client sees the current key.
		JSONObject json = adhocdata.createJSON();
		json.put("text", name);
		return json.toString();
	}
	
	/**
	 * 修改数据集
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private static void dealEditADHOCData(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Renames by re-keying: the same dataset object is moved from oldname to newname.
		String oldname = WebUtils.getHTTPRequestParameter(req, "oldname");
		String newname = WebUtils.getHTTPRequestParameter(req, "newname");
		
		DatasourceManager dataSM = FRContext.getDatasourceManager();
		
		ADHOCTableData adhocdata = (ADHOCTableData)dataSM.getADHOC(oldname);
		if (adhocdata == null) {
			dealFailedStatePrinter(res);
			return;
		}
		
		// Removing before putting keeps the entry when newname equals oldname; the reverse order
		// would put and then delete it.
		dataSM.removeADHOC(oldname);
		dataSM.putADHOC(newname, adhocdata);	
		
		// Hands the changed manager to the current environment's writeResource before answering
		// with the dataset JSON under its new name.
		FRContext.getCurrentEnv().writeResource(dataSM);
		dealPrinter(res, nameADHOCDataString(adhocdata, newname));
	}

	/**
	 * 添加数据集
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private static void addADHOCData(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// namedata is a JSON text carrying the dataset's name in text and its kind in type, plus
		// the fields parseJSON reads.
		String namedata = WebUtils.getHTTPRequestParameter(req, "namedata");

		JSONObject json = new JSONObject(namedata);
		String text = null;
		if (json.get("text") != null) {
			text = json.getString("text");
		}
		
		// An empty name prints false and stores nothing.
		if (StringUtils.isEmpty(text)) {
			dealFailedStatePrinter(res);
			return;
		}
		
		ADHOCTableData adhocdata = null;
		
		// type is compared with each subclass's TYPE constant to pick the class, which then fills
		// itself from the same JSON.
		if (json.get("type") != null) {
			if (json.getInt("type") == ADHOCSQLTableData.TYPE) {
				adhocdata = new ADHOCSQLTableData();
			} else if (json.getInt("type") == ADHOCNamedTableData.TYPE) {
				adhocdata = new ADHOCNamedTableData();
			}
			
			adhocdata.parseJSON(json);
		
			DatasourceManager dataSM = FRContext.getDatasourceManager();
			// Stores under the name from text, then passes the manager to writeResource, as the
			// rename path does.
			dataSM.putADHOC(text, adhocdata);
			FRContext.getCurrentEnv().writeResource(dataSM);
		}
			
		// success is printed once the block above has completed.
		dealPrinter(res, "success");
	}
	
	/**
	 * Closes the writer after one print, so a handler calls this at most once per request.
	 */
	private static void dealPrinter(HttpServletResponse res, String info) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(info);
		pw.flush();
		pw.close();
	}
	
	
	/**
	 * 获取所有数据集名称
	 * @param req
	 * @param res
	 */
	private static void dealADHOCDataNames(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Unlike the other listings, names go into the array as they are and are sent with
		// toString rather than jsonEncode.
		Iterator it = FRContext.getDatasourceManager().getADHOCNameIterator();
		
		JSONArray data = new JSONArray();
		while (it.hasNext()) {
			data.put(it.next());
		}
		
		dealPrinter(res, data.toString());
	}

	/**
	 * 数据集操作失败提示
	 * @param res
	 * @throws Exception
	 */
	private static void dealFailedStatePrinter(HttpServletResponse res) throws Exception {
		// The plain text false is the shared failure body for lookups that find no dataset.
		dealPrinter(res, "false");
	}
	
	//展示数据集 界面
	private static void generateADHOCData(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Only a needTitle of false, in any case, hides the title; a missing or other value keeps
		// it.
		String info = req.getParameter("needTitle");
		Map<String, Object> controller = new HashMap<String, Object>();
		if ("false".equalsIgnoreCase(info)) {
			controller.put("needTitle", new Boolean(false));
		} else {
			controller.put("needTitle", new Boolean(true));
		}
		
		// The controller map supplies needTitle to the dataset page template.
		TemplateUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocdata.html", res, controller);
	}
	
	//展示制作分析页面
	private static void generateADHOCDesign(HttpServletRequest req, HttpServletResponse res) throws Exception{
		TemplateUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocdesign.html", res);
	}
	
	@Override
	public boolean accept(String op) {
		// When A.N.E() returns false, every op is refused without checking the prefix.
		if(!A.N.E()){
            return false;
        }
		return op.startsWith(KEY);
	}

	/**
	 * 选择数据集
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void analysisDsList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        TemplateUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocanalysisds.html", response);
    }
	
    /**
     * 初始化分析页面。
     * @param request   请求
     * @param response  响应
     * @throws Exception    异常
     */
    public static void initAnalysisPanel(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // needTitle is on unless it is false in any case, while save turns saving on only for the
        // exact text true.
        String viewName = WebUtils.getHTTPRequestParameter(request, "viewname");
        String needTitle = request.getParameter("needTitle");
        String needSave = request.getParameter("save");
        Map<String, Object> controller = new HashMap<String, Object>();
        // The template receives the text null for popConfig here; createDefinition supplies a JSON
        // object instead.
        controller.put("popConfig", "null");
        String addjs = request.getParameter("addjs");
        initAnalysisPanel(viewName, addjs, !"false".equalsIgnoreCase(needTitle), "true".equals(needSave),
                controller, response);
    }
	
	/**
     * 初始化分析页面。
     * @param viewName  视图名
     * @param addjs     添加的js路径
     * @param needTitle 是否需要标题
     * @param needSave  是否需要保存
     * @param controller    表现层的数据
     * @param response      响应
     * @throws Exception    异常
     */
    public static void initAnalysisPanel(String viewName, String addjs, boolean needTitle, 
            boolean needSave, Map<String, Object> controller, HttpServletResponse response) throws Exception {
        // An unknown view leaves colnames as an empty array, and the page still renders rather
        // than answering false.
        ADHOCTableData adhoc = (ADHOCTableData)FRContext.getDatasourceManager().getADHOC(viewName);
        JSONArray data = new JSONArray();
        if(adhoc != null){
            DataModel dataModel = adhoc.createDataModel(null);
            for (int i = 0, len = dataModel.getColumnCount(); i < len; i++) {
                JSONObject names = new JSONObject().put("value", dataModel
						.getColumnName(i)).put("text", dataModel.getColumnName(i));
                data.put(names);
            }
            dataModel.release();
        }
        controller.put("colnames", data);
        // The view name is HTML-encoded before it reaches the template; a null name stays null.
        controller.put("viewname", viewName == null ? null : CodeUtils.htmlEncode(viewName));
        controller.put("needTitle", new Boolean(needTitle));
        controller.put("needSave", new Boolean(needSave));
        StringBuffer sb = new StringBuffer();
        // A script tag is added only for a non-blank addjs that isLocalURL accepts, with the path
        // escaped for the src attribute; otherwise jslink is empty.
        if (StringUtils.isNotBlank(addjs) && isLocalURL(addjs)) {
            sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(escapeAttribute(addjs));
			sb.append("\"></script>").append("\n");
        }
        controller.put("jslink", sb.toString());
        TemplateUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocanalysis.html", response, controller);
    }

    /**
     * 只加本服务器上的js: 没有协议和主机的路径(不算浏览器会去掉的空白和控制字符).
     */
    private static boolean isLocalURL(String url) {
        // Drops characters 0x00 to 0x20, then rejects a path that starts with two slashes or
        // backslashes, or has a colon before any slash, backslash, ? or #. So /js/a.js passes,
        // //host/a.js fails, java\tscript:x becomes javascript:x and fails, and a/b:c passes
        // because its colon follows a slash.
        return !url.replaceAll("[\\x00-\\x20]", "").matches("(?s)([/\\\\]{2}|[^/\\\\?#]*:).*");
    }

    /**
     * Escapes in one pass, character by character, so an existing &amp; is not escaped twice; e.g.
     * a"b< becomes a&quot;b&lt;.
     */
    private static String escapeAttribute(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0, len = value.length(); i < len; i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
	
	public static void saveDefinition(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // reportConfig must be a JSON object; getString throws if viewname or title is absent.
        String reportConfig = WebUtils.getHTTPRequestParameter(request, "reportConfig");
        String sessionID = request.getParameter("sessionID");
        JSONObject json = new JSONObject(reportConfig);
        
        String viewName = json.getString("viewname");
        String title = json.getString("title");
        // The writer is opened before the save, but it is written to only after the save reports
        // its path.
        PrintWriter pw = WebUtils.createPrintWriter(response);
        
        // A null path answers fail. A non-null path is also registered as a file entry, and fid
        // must parse as a long or Long.parseLong throws.
        String savePath = AnalysisPortUtil.saveDefinition(viewName, title, json, sessionID);
        
        if(savePath != null){
            // 添加资源目录里的文件
            AnalysisPortUtil.saveDefinitionFileEntry(Long.parseLong(WebUtils.getHTTPRequestParameter(request, "fid")), 
            		WebUtils.getHTTPRequestParameter(request, "fname"), 
            		WebUtils.getHTTPRequestParameter(request, "description"), savePath);
            pw.print("success");
        } else {
        	pw.print("fail");
        }
        pw.flush();
        pw.close();
    }
	
	/**
	 * 通过请求创建分析定义
	 * @param request   请求
	 * @param response  响应
	 * @throws Exception    异常
	 */
	public static void createDefinition(HttpServletRequest request, HttpServletResponse response) throws Exception{
	    // When the factory returns no creator, nothing is written to the response.
	    AnalyDefCreator adc = AnalyDefFactory.createDefCreatorByRequest(request);
	    if(adc != null){
	        HttpServletReportletRequest hsr = new HttpServletReportletRequest(request);
	        // The report JSON built from the request becomes popConfig, and its viewname picks the
	        // dataset for the panel.
	        JSONObject obj = adc.createAnalyDef(hsr).getReport().createJSON();
	        Map<String, Object> map = new HashMap<String, Object>();
	        map.put("popConfig", obj);
	        String addjs = request.getParameter("addjs");
	        // Reuses the panel builder with the title off and saving on.
	        initAnalysisPanel(obj.getString("viewname"), addjs, false, true, map, response);
	    }
	}
	
	/**
	 * 保存结果
	 * @param request   请求
	 * @param response  响应
	 * @throws Exception    异常
	 */
	public static void saveResult(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Same flow as saveDefinition, but viewname and title come from plain parameters rather
        // than a JSON config.
        String sessionID = request.getParameter("sessionID");
        String viewName = WebUtils.getHTTPRequestParameter(request, "viewname");
        String title = WebUtils.getHTTPRequestParameter(request, "title");
        
        PrintWriter pw = WebUtils.createPrintWriter(response);
    
        // A null path answers fail; otherwise the result is registered under fid, fname and
        // description, and fid must parse as a long.
        String savePath = AnalysisPortUtil.saveResult(viewName, title, sessionID);
        if(savePath != null){
            // 添加资源目录里的文件
            AnalysisPortUtil.saveResultFileEntry(Long.parseLong(WebUtils.getHTTPRequestParameter(request, "fid")), 
            		WebUtils.getHTTPRequestParameter(request, "fname"), 
            		WebUtils.getHTTPRequestParameter(request, "description"), savePath);
            pw.print("success");
        } else {
        	pw.print("fail");
        }
        pw.flush();
        pw.close();
	}
	
}
