package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.TemplateWorkBook;

/**
 * 报表运行环境: 一个目录(WEB-INF), 其中reportlets/放模板, resources/放配置文件.
 */
public interface Env {

    /**
     * 环境的目录.
     */
    public String getPath();

    /**
     * 从resources/读取配置文件; 文件不存在时保持默认值.
     * @param manager 配置文件
     */
    public void readResource(XMLFileManager manager) throws Exception;

    /**
     * 把配置文件写到resources/下.
     * @param manager 配置文件
     */
    public void writeResource(XMLFileManager manager) throws Exception;

    /**
     * 环境中一个目录(如"reportlets"或其下的目录)里的文件和目录, 按名字排序.
     * @param envPath 相对于环境目录的路径
     * @return 目录中的节点, 目录不存在时为空数组
     */
    public FileNode[] listFile(String envPath) throws Exception;

    /**
     * 读取reportlets/下的模板.
     * @param path 模板在reportlets/下的路径, 例如sub/a.cpt
     */
    public TemplateWorkBook readTemplate(String path) throws Exception;

    /**
     * 数据库元数据按类型列出的表, 依元数据的顺序.
     * @param database 数据连接
     * @param type 表的类型, 如"TABLE"; null为所有类型
     * @param schema 模式, null为所有模式
     */
    public TableProcedure[] getTableProcedure(DatabaseConnection database, String type, String schema) throws Exception;
}
