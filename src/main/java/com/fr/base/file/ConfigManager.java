/*
 * Keeps server-wide settings that are loaded from and saved to config.xml. These cover the
 * charset, log level, SQL concurrency limit, gzip and lock flags, servlet pattern, web attributes,
 * email settings, global parameters, named styles, print popups, error template, platform
 * connection and file-system home display. readXML is called for each child element, picks a
 * branch by tag name, and either calls a setter or hands the element to a nested reader. writeXML
 * emits the settings inside a ReportServerParameter element. The charset is the only setting
 * computed lazily: a locale-based default is cached on first read. Setting the log level also
 * changes the level of FRContext's logger.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.ReportWebAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.EmailManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * 此类用于管理服务器的配置属性(config.xml).
 * <p>
 * 包含服务器端打印设置页面参数的默认值.
 */
public class ConfigManager extends XMLFileManager {

	/**
	 * Stays null until it is set, or until getServerCharset caches the locale default.
	 */
	private String serverCharset = null;
	/**
	 * Defaults to WARNING. setServerLogLevel is the path that also pushes the level to the logger.
	 */
	private Level serverLogLevel = Level.WARNING;
	/**
	 * Defaults to 10. The setter clamps values below 1 up to 1.
	 */
	private int concurrencyOnce = 10;

	// ReportWebAttr，保存所有网络相关属性
	private ReportWebAttr reportWebAttr = new ReportWebAttr();
	private EmailManager emailManager = new EmailManager();

	/**
	 * Starts as an empty array, so callers see no parameters rather than null. readXML replaces
	 * the whole array.
	 */
	private Parameter[] globeParameters = new Parameter[0];
	/**
	 * Maps style names to Style objects. writeXML walks its keys to emit one SAttr per style.
	 */
	private Map styleMap = new ListMap();
	private boolean popupFlashPrintSetting = true;
	private boolean popupPdfPrintSetting = true;
	/**
	 * Defaults to "ReportServer". readXML overrides it only when the pattern attribute is present.
	 */
	private String ServletMapping = "ReportServer";
	/**
	 * 是否支持gzip模式
	 */
	private boolean supportGzip = false;
	//是否采用软件锁
	private boolean isLicUseLock = false;
	/**
	 * readXML and writeXML neither read nor write this value, and the same holds for
	 * resultSaverClassName.
	 */
	private int serverLanguage = 0;
	private String resultSaverClassName = null;
	// 错误处理模板
    private String errorTemplate = null;

    /**
     * 平台数据连接
     */
    private JDBCDatabaseConnection platformConnection;
    
    /**
     * 文件根目录的显示设置及路径
     */
    private boolean showFSHome = false;
    /**
     * fsHome and fsTitle are written only when they are not blank, so an unset value round-trips
     * as null.
     */
    private String fsHome;
    private String fsTitle;//web端根节点显示名称

	/**
	 * 默认构造函数.
	 */
	public ConfigManager() {
		super();
	}

    /**
     * 文件名.
     * @return 文件名
     */
    public String fileName() {
        return "config.xml";
    }

    /**
     * 取得服务器端的字符集.
     * @return 服务器端的字符集
     */
    public String getServerCharset() {
        // Once the default is computed it is kept, and writeXML then writes it into the file
        // explicitly.
        if (this.serverCharset == null) {
            this.serverCharset = getDefaultBrowserCharset();
        }
        return this.serverCharset;
    }

    /**
     * 设置服务器端的字符集.
     * @param serverCharset 服务器端的字符集
     */
    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    /**
     * 根据当前语言环境返回相应默认浏览器字符集
     * @return 相应的字符集
     */
    private String getDefaultBrowserCharset() {
        // Chinese is matched on the full locale (language and country), while Japanese and Korean
        // are matched on language alone. For example, "ja" and ja_JP both give EUC_JP, zh_TW gives
        // BIG5, and zh_HK falls through every test to UTF-8.
        if (Locale.SIMPLIFIED_CHINESE.equals(FRContext.getLocale())) {
            return "GBK";
        } else if (Locale.TRADITIONAL_CHINESE.equals(FRContext.getLocale())) {
        	return "BIG5";
        } else if (Locale.JAPANESE.getLanguage().equals(FRContext.getLocale().getLanguage())) {
        	return "EUC_JP";
        } else if (Locale.KOREAN.getLanguage().equals(FRContext.getLocale().getLanguage())) {
        	return "EUC_KR";
        } else {
            return "UTF-8";
        }
    }

    /**
     * 服务器端的日值记录等级.
     * @return 返回设置的值
     */
    public Level getServerLogLevel() {
        return this.serverLogLevel;
    }

    /**
     * 服务器端的日值记录等级.
     * @param level 要设置的值
     */
    public void setServerLogLevel(Level level) {
        this.serverLogLevel = level;
        FRContext.getLogger().setLevel(level);
    }

    /**
     * 同时工作的sql语句能耐.
     * @return 最大执行语句数
     */
    public int getConcurrencyOnce() {
        return this.concurrencyOnce;
    }

    /**
     * 设置同时工作的sql语句能耐.
     * @param concurrency 一次的最多sql语句数
     */
    public void setConcurrencyOnce(int concurrency) {
        // For example, 0 or -5 becomes 1, and 20 stays 20.
        this.concurrencyOnce = Math.max(concurrency, 1);
    }

    /**
     * 计算时是否弹出Flash打印设置窗口.
     * @return 是否弹出Flash打印设置窗口
     */
    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }

    /**
     * 计算时是否弹出Pdf打印设置窗口.
     * @return 是否弹出Pdf打印设置窗口
     */
    public boolean isPopupPdfPrintSetting() {
        return popupPdfPrintSetting;
    }

    /**
     * 设置计算时是否弹出Flash打印设置窗口.
     * @param popup 是否弹出Flash打印设置窗口
     */
    public void setPopupFlashPrintSetting(boolean popup) {
        this.popupFlashPrintSetting = popup;
    }

    /**
     * 设置计算时是否弹出Pdf打印设置窗口.
     * @param popup 是否弹出Pdf打印设置窗口
     */
    public void setPopupPdfPrintSetting(boolean popup) {
        this.popupPdfPrintSetting = popup;
    }

    /**
     * 设置支持gzip
     */
    public void setSupportGzip(boolean gzip) {
		this.supportGzip = gzip;
	}

    /**
     * 是否支持gzip
     */
    public boolean isSupportGzip() {
		return this.supportGzip;
	}

    /**
     * 设置是否采用软件锁
     */
    public void setLicUseLock(boolean ilul) {
		this.isLicUseLock = ilul;
	}

    /**
     * 是否采用软件锁
     */
    public boolean isLicUseLock() {
		return this.isLicUseLock;
	}

	public void setServerLanguage(int serverLanguage) {
		this.serverLanguage = serverLanguage;
	}

	public int getServerLanguage() {
		return this.serverLanguage;
	}

    /**
     * java代码内置的style
     * @return 如果不存在返回true
     */
    public boolean hasStyle() {
        // Gives true exactly when the map holds no styles.
        return styleMap.isEmpty();
    }

    /**
     * 得到style的名称
     * @return 名称迭代器
     */
    public Iterator getStyleNameIterator() {
        return this.styleMap.keySet().iterator();
    }

    /**
     * 返回指定名称的style
     * @param name 名称
     * @return style
     */
    public Style getStyle(String name) {
        return (Style) this.styleMap.get(name);
    }

    /**
     * 放置style
     * @param name 名字
     * @param style 样式
     */
    public void putStyle(String name, Style style) {
        // A null style removes the entry instead of storing null. This covers the case in readXML
        // where ReportXMLUtils.readFullStyle returns null.
        if (style == null) {
            styleMap.remove(name);
            return;
        }
        styleMap.put(name, style);
    }

    /**
     * 移除style
     * @param name 名字
     */
    public void removeStyle(String name) {
        styleMap.remove(name);
    }

    /**
     * 清除style
     */
    public void clearAllStyle() {
        styleMap.clear();
    }

    public String getResultSaverClassName() {
        return resultSaverClassName;
    }

    public void setResultSaverClassName(String resultSaverClassName) {
        this.resultSaverClassName = resultSaverClassName;
    }

    /**
     * 得到邮件设置
     * @return 邮件设置
     */
    public EmailManager getEmailManager() {
        return emailManager;
    }

    /**
     * 设置邮件设置
     * @param emailManager 设置信息
     */
    public void setEmailManager(EmailManager emailManager) {
        this.emailManager = emailManager;
    }

    /**
     * 得到所有全局css
     * @return 所有css
     */
    public String[] getImportedCss() {
        // The set drops duplicate imports. HashSet does not keep order, so the returned array has
        // no fixed order, and the same holds for the write, widget and JS variants below.
        Set set = new HashSet();
        if (reportWebAttr != null) {
            int cssImportCount = reportWebAttr.getCSSImportCount();
            for (int i = 0; i < cssImportCount; i++) {
                set.add(reportWebAttr.getCSSImport(i));
            }
        }
        return (String[]) set.toArray(new String[set.size()]);
    }

    public String[] getWriteImportedCss() {
        Set set = new HashSet();
        if (reportWebAttr != null) {
            int writeCSSImportCount = reportWebAttr.getWriteCSSImportCount();
            for (int i = 0; i < writeCSSImportCount; i++) {
                set.add(reportWebAttr.getWriteCSSImport(i));
            }
        }
        return (String[]) set.toArray(new String[set.size()]);
    }

    public String[] getWidgetImportedCss() {
        Set set = new HashSet();
        if (reportWebAttr != null) {
            int widgetCSSImportCount = reportWebAttr.getWidgetCSSImportCount();
            for (int i = 0; i < widgetCSSImportCount; i++) {
                set.add(reportWebAttr.getWidgetCSSImport(i));
            }
        }
        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * 得到所有全局js
     * @return 所有js
     */
    public String[] getImportedJs() {
        Set set = new HashSet();
        if (reportWebAttr != null) {
            int jsImportCount = reportWebAttr.getJSImportCount();
            for (int i = 0; i < jsImportCount; i++) {
                set.add(reportWebAttr.getJSImport(i));
            }
        }
        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * 获取平台连接
     * @return 数据连接
     */
    public JDBCDatabaseConnection getPlatformConnection() {
        return platformConnection;
    }
    
    public String getFsHome() {
		return fsHome;
	}

	public boolean isShowFSHome() {
		return showFSHome;
	}
	
	public String getFsTitle() {
        return fsTitle;
    }

	/**
     * 读取xml文件
     * @param reader 当前标签xmlReader
     */
    public void readXML(XMLableReader reader) {

        // Only child elements are handled, so attributes on the root element are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String versionString;
            if (tagName.equals("XMLVersion")) {
                if ((versionString = reader.getElementValue()) != null) {//保存xml版本
                    SynchronizedVersion.getSynchronizedVersion().setXmlVersionByString(versionString);
                }
            } else if ("Write".equals(tagName)) {
                String characterEncoding;
                // When serverCharacterEncoding is absent, the current charset (or the lazy
                // default) is kept.
                if ((characterEncoding = reader.getAttrAsString("serverCharacterEncoding", null)) != null) {
                    setServerCharset(characterEncoding);
                }
            } else if ("SM".equals(tagName)) {
            	// A missing attribute gives 10, and any value still passes through the clamp to at
            	// least 1.
            	setConcurrencyOnce(reader.getAttrAsInt("concurrencyOnce", 10));
            }else if("GZip".equals(tagName)){
            	setSupportGzip(reader.getAttrAsBoolean("run", false));
            }else if("Lic".equals(tagName)){
            	setLicUseLock(reader.getAttrAsBoolean("useLock", false));
            }else if("ServletMapping".equals(tagName)){
               // This local variable shadows the field. A missing pattern leaves the existing
               // mapping unchanged.
               String ServletMapping=reader.getAttrAsString("pattern", null);
               if(ServletMapping!=null)
                    setServletMapping(ServletMapping);
            } else if ("Parameters".equals(tagName) || "Global_Parameters".equals(tagName)) {//Global
                // Both tag names are accepted, and the parsed array replaces any earlier
                // parameters.
                globeParameters = ReportXMLUtils.readParameters(reader);
            } else if (tagName.equals("ReportWebAttr")) {
                // The existing reportWebAttr is read in place through a wrapper. The wrapper also
                // picks up an EmailManager element found inside it.
                reader.readXMLObject(new CompateEmailManagerInReportWebAttrWhen652(reportWebAttr));
            } else if ("ServerLogLevel".equals(tagName) || "SetServerLogLevel".equals(tagName)) {
                // versionString is reused here to hold the level text. Level.parse accepts names
                // such as "INFO" or numeric strings such as "800". Unrecognised text leaves the
                // level unchanged.
                if ((versionString = reader.getElementValue()) != null) {
                    try {
                        setServerLogLevel(Level.parse(versionString));
                    } catch (IllegalArgumentException e) {
                        //忽略无法识别的日志等级
                    }
                }
            } else if (tagName.equals("EmailManager")) {
                // Each EmailManager element replaces the whole email settings object.
                emailManager = new EmailManager();
                reader.readXMLObject(emailManager);

            } else if (tagName.equals("Styles")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // The map is cleared when the Styles element's attributes arrive, so the
                        // file's styles replace any held in memory.
                        if (reader.isAttr()) {
                            styleMap.clear();
                        }
                        if (reader.isChildNode() && "SAttr".equals(reader.getTagName())) {
                            // An SAttr without a name attribute is stored under the empty-string
                            // key.
                            String styleName = "";
                            String nameAttr;
                            if ((nameAttr = reader.getAttrAsString("name", null)) != null) {
                                styleName = nameAttr;
                            }
                            // XMLObject carries the style name into the inner reader, which reads
                            // it back through getObject.
                            reader.readXMLObject(new XMLObject(styleName) {
                                public void readXML(XMLableReader reader) {
                                    if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                                        Style style = ReportXMLUtils.readFullStyle(reader);
                                        ConfigManager.this.putStyle((String) this.getObject(), style);
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (tagName.equals("FlashPrint")) {
                setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
            } else if (tagName.equals("PdfPrint")) {
                setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
            } else if ("ErrorHandler".equals(tagName)) {
                // A missing template attribute sets null, which clears any earlier template.
                setErrorTemplate(reader.getAttrAsString("template", null));
            } else if ("PlatformConnection".equals(tagName)) {
                // A fresh connection object is created for each PlatformConnection element.
                platformConnection = new JDBCDatabaseConnection();
                reader.readXMLObject(platformConnection);
            } else if ("FSAttr".equals(tagName)) {
            	// Missing attributes reset these fields to false and null. This matches writeXML,
            	// which omits false and blank values.
            	showFSHome = reader.getAttrAsBoolean("showFSHome",false);
            	fsHome = reader.getAttrAsString("fsHome", null);
            	fsTitle = reader.getAttrAsString("fsTitle", null);
            }
        }
    }

	/**
     * 写入xml文件
     * @param writer xml流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportServerParameter");
        // This is null only if setServerLogLevel was given null.
        if (this.serverLogLevel != null) {
            writer.startTAG("ServerLogLevel");
            // String.valueOf of a Level gives its name, for example "WARNING", which Level.parse
            // reads back on load.
            writer.textNode(String.valueOf(getServerLogLevel()));
            writer.end();
        }
        // Going through the getter means the locale default is written when no charset was set.
        writer.startTAG("Write").attr("serverCharacterEncoding", getServerCharset());
        writer.end();
        writer.startTAG("GZip").attr("run", isSupportGzip()).end();
        writer.startTAG("Lic").attr("useLock", isLicUseLock()).end();
        writer.startTAG("ServletMapping").attr("pattern", getServletMapping()).end();
        writer.startTAG("SM").attr("concurrencyOnce", concurrencyOnce).end();
        writer.startTAG("ReportWebAttr");
        reportWebAttr.writeXML(writer);
        writer.end();
        if (this.emailManager != null) {
            this.emailManager.writeXML(writer);
        }
        ReportXMLUtils.writeParameters(writer, globeParameters);
        writer.startTAG("Styles");
        Iterator iterator = getStyleNameIterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            Style style = getStyle(name);
            if (style != null) {
                writer.startTAG("SAttr").attr("name", name);
                ReportXMLUtils.writeStyle(writer, style);
                writer.end();
            }
        }
        writer.end();
        writer.startTAG("FlashPrint").attr("popupFlashPrintSetting", isPopupFlashPrintSetting()).end();
        writer.startTAG("PdfPrint").attr("popupPdfPrintSetting", isPopupPdfPrintSetting()).end();
        // An empty or null template writes no ErrorHandler element, and on the next read
        // errorTemplate stays null.
        if (StringUtils.isNotEmpty(this.errorTemplate)) {
            writer.startTAG("ErrorHandler").attr("template", errorTemplate).end();
        }
        if (this.platformConnection != null) {
            writer.startTAG("PlatformConnection");
            platformConnection.writeXML(writer);
            writer.end();
        }
        // FSAttr is always written, and its attributes are added only when set.
        writer.startTAG("FSAttr");
        if (showFSHome) {
        	writer.attr("showFSHome", showFSHome);
        }
        if (StringUtils.isNotBlank(fsHome)) {
        	writer.attr("fsHome", fsHome);
        }
        if (StringUtils.isNotBlank(fsTitle)) {
            writer.attr("fsTitle", fsTitle);
        }
        writer.end();
        // Closes ReportServerParameter, which was opened at the start.
        writer.end();
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public Parameter[] getGlobal_Parameters() {
        return globeParameters;
    }

    public void setGlobal_Parameters(Parameter[] globaParameter) {
        this.globeParameters = globaParameter;
    }

    public String getServletMapping() {
        return ServletMapping;
    }

    public void setServletMapping(String servletMapping) {
        this.ServletMapping = servletMapping;
    }

    /**
     * 设置错误模板
     * @param errorTemplate 错误模板
     */
    public void setErrorTemplate(String errorTemplate) {
        this.errorTemplate = errorTemplate;
    }

    /**
     * 取得错误模板
     * @return 错误模板
     */
    public String getErrorTemplate() {
        return errorTemplate;
    }

    /**
     * 兼容旧版本ReportWebAttr中保存的EMail设置
     */
    private class CompateEmailManagerInReportWebAttrWhen652 implements XMLReadable{
        /**
         * Every callback is passed to attr first. The reader then also looks for an EmailManager
         * child and assigns it to the outer emailManager field.
         */
        private ReportWebAttr attr;

        CompateEmailManagerInReportWebAttrWhen652(ReportWebAttr attr){
            this.attr = attr;
        }
        public void readXML(XMLableReader reader) {
            attr.readXML(reader);
            if (reader.isChildNode() && "EmailManager".equals(reader.getTagName())) {
                emailManager = new EmailManager();
                reader.readXMLObject(emailManager);             
            } 
        }
    }
}
