/*
 * Immutable pair of an env-relative path and a directory flag.
 */
package com.fr.base.dav;

/**
 * 环境中的一个文件或目录, 路径是相对于环境目录的, 用'/'分隔, 如reportlets/sub/a.cpt.
 */
public class FileNode {
    private String envPath;
    private boolean directory;

    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    public String getEnvPath() {
        return envPath;
    }

    /**
     * 路径的最后一段.
     */
    public String getName() {
        // With no '/', the whole path is returned, since lastIndexOf gives -1.
        // reportlets/sub/a.cpt gives a.cpt.
        return envPath.substring(envPath.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }
}
