/*
 * Looks up localized text in the com.fr.base.inter bundle for FRContext's locale.
 */
package com.fr.base;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 界面和日志文字的国际化: 按FRContext的语言读取com/fr/base/inter.properties.
 */
public class Inter {
    private Inter() {
    }

    /**
     * 键对应的文字, 没有这个键时返回键本身.
     */
    public static String getLocText(String key) {
        try {
            return ResourceBundle.getBundle("com.fr.base.inter", FRContext.getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
