/*
 * Holds printer names. setPrinters turns null into an empty array, so getPrinters never returns
 * null.
 */
package com.fr.report.web;

/**
 * 服务器端可用的打印机名字.
 */
public class Printer {
    private String[] printers = new String[0];

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        this.printers = printers == null ? new String[0] : printers;
    }
}
