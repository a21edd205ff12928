/*
 * Loads and saves privilege.xml as a map from user name to the set of template paths that user may
 * view, keeping users in file order. Paths are normalized on reading. PrivilegeControl normalizes
 * the requested path the same way before checking membership, so both sides compare in one form.
 */
package com.fr.privilege.manager;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 权限配置(privilege.xml): 每个用户可以查看的模板路径.
 * <pre>
 * &lt;Privilege&gt;
 *   &lt;User name="alice"&gt;
 *     &lt;Reportlet path="demo/a.cpt"/&gt;
 *   &lt;/User&gt;
 * &lt;/Privilege&gt;
 * </pre>
 */
public class PrivilegeManager extends XMLFileManager {
    private Map userPaths = new LinkedHashMap();

    public String fileName() {
        return "privilege.xml";
    }

    public PrivilegeControl getControl() {
        return new PrivilegeControl(this);
    }

    /**
     * 用户可以查看的模板路径, 没有列出的用户为空集.
     */
    Set getReportletPaths(String userName) {
        Set paths = (Set) userPaths.get(userName);
        // Returns the stored set itself, or the immutable empty set for an unknown user.
        return paths == null ? Collections.EMPTY_SET : paths;
    }

    /**
     * Backslashes become slashes and one leading slash is dropped: \demo\a.cpt becomes demo/a.cpt,
     * while //a.cpt only becomes /a.cpt.
     */
    static String normalize(String path) {
        path = path.replace('\\', '/');
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "User".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name == null) {
                return;
            }
            // A user listed twice keeps one set, so the paths of both entries are merged.
            if (!userPaths.containsKey(name)) {
                userPaths.put(name, new HashSet());
            }
            // Reads the User element's children into that user's set, skipping Reportlet elements
            // without a path.
            reader.readXMLObject(new XMLObject(userPaths.get(name)) {
                public void readXML(XMLableReader reader) {
                    String path;
                    if (reader.isChildNode() && "Reportlet".equals(reader.getTagName())
                            && (path = reader.getAttrAsString("path", null)) != null) {
                        ((Set) getObject()).add(normalize(path));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Privilege");
        Iterator it = userPaths.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG("User").attr("name", (String) entry.getKey());
            // Paths are written in HashSet order, not in the order they were read.
            Iterator pit = ((Set) entry.getValue()).iterator();
            while (pit.hasNext()) {
                writer.startTAG("Reportlet").attr("path", (String) pit.next()).end();
            }
            writer.end();
        }
        writer.end();
    }
}
