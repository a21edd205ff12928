/*
 * Lists the names of every print service javax.print finds on this machine, in lookup order; the
 * array is empty when there are none.
 */
package com.fr.base.print;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * 打印工具.
 */
public class PrintUtils {

    private PrintUtils() {
    }

    /**
     * 服务器上javax.print找到的打印机的名字, 没有打印机时为空数组.
     */
    public static String[] getSystemPrinterNameArray() {
        // A null flavor and null attributes put no filter on the lookup.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }
}
