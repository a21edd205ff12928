/*
 * Implements Env on a local directory. Configuration files live under resources/ and are read into
 * or written from XMLFileManagers, and templates are read from reportlets/. Listings come from the
 * file system and table names from JDBC metadata. Streams opened for reading and the JDBC
 * connection are closed in finally blocks.
 */
package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地目录上的报表运行环境.
 */
public class LocalEnv implements Env {
    public static final String RESOURCES = "resources";
    public static final String REPORTLETS = "reportlets";

    private String path;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void readResource(XMLFileManager manager) throws Exception {
        File file = new File(new File(path, RESOURCES), manager.fileName());
        // A missing file is not an error: the manager keeps the values it had.
        if (!file.exists()) {
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            XMLableReader.createXMLableReader(in).readXMLObject(manager);
        } finally {
            in.close();
        }
    }

    public void writeResource(XMLFileManager manager) throws Exception {
        File dir = new File(path, RESOURCES);
        // Creates resources/ on first write; the file is then overwritten as UTF-8.
        dir.mkdirs();
        XMLPrintWriter writer = new XMLPrintWriter(new OutputStreamWriter(
                new FileOutputStream(new File(dir, manager.fileName())), "UTF-8"));
        manager.writeXML(writer);
        writer.flush();
        writer.close();
    }

    public FileNode[] listFile(String envPath) throws Exception {
        File[] files = new File(path, envPath).listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, which becomes
        // an empty array.
        if (files == null) {
            return new FileNode[0];
        }
        // File's natural order is by pathname, so entries come back sorted by name within the
        // directory.
        Arrays.sort(files);
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            nodes[i] = new FileNode(envPath + "/" + files[i].getName(), files[i].isDirectory());
        }
        return nodes;
    }

    public TemplateWorkBook readTemplate(String path) throws Exception {
        // this.path is the env directory. The parameter path shadows it and is relative to
        // reportlets/.
        InputStream in = new FileInputStream(new File(new File(this.path, REPORTLETS), path));
        try {
            return (WorkBook) XMLableReader.createXMLableReader(in).readXMLObject(new WorkBook());
        } finally {
            in.close();
        }
    }

    public TableProcedure[] getTableProcedure(DatabaseConnection database, String type, String schema) throws Exception {
        Connection con = database.createConnection();
        try {
            // A null catalog and table pattern mean no filter. A null type passes a null types
            // array, which JDBC treats as all table types.
            ResultSet rs = con.getMetaData().getTables(null, schema, null, type == null ? null : new String[]{type});
            List list = new ArrayList();
            while (rs.next()) {
                list.add(new TableProcedure(rs.getString("TABLE_NAME")));
            }
            rs.close();
            return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
        } finally {
            con.close();
        }
    }
}
