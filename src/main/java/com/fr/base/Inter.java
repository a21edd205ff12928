package com.fr.base;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 界面文字的本地化: com/fr/base/locale/inter*.properties, 按FRContext的语言.
 */
public class Inter {

    private Inter() {
    }

    /**
     * 本地化的文字, 没有这个键时返回键本身.
     */
    public static String getLocText(String key) {
        try {
            return ResourceBundle.getBundle("com.fr.base.locale.inter", FRContext.getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
