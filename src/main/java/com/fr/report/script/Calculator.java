/*
 * eval tries three forms in a fixed order: a variable, quoted text, then a BigDecimal. Input that
 * matches none fails with IllegalArgumentException. resolveVariable is the only place that
 * consults the pushed name spaces, and it passes this calculator to each one.
 */
package com.fr.report.script;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 公式的算子: 在压入的名字空间中求公式的值.
 * 公式可以是$name(从名字空间中取值, 后压入的先查, 都没有时为null),
 * 数字或用引号括起的文本.
 */
public class Calculator {
    /**
     * List order is lookup order in reverse.
     */
    private List nameSpaceList = new ArrayList();

    private Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaceList.add(nameSpace);
    }

    public void removeNameSpace(NameSpace nameSpace) {
        // Removes the first entry that is equal to the argument.
        nameSpaceList.remove(nameSpace);
    }

    /**
     * 求公式的值.
     * @param expression 公式, 可以以"="开头
     * @return 值: 名字的值, BigDecimal或String
     * @throws IllegalArgumentException 不能求值的公式
     */
    public Object eval(String expression) {
        String exp = expression.startsWith("=") ? expression.substring(1).trim() : expression.trim();
        // A $ followed by anything other than letters, digits or underscores, such as "$a.b",
        // falls through and then fails as a number.
        if (exp.startsWith("$") && isName(exp.substring(1))) {
            return resolveVariable(exp.substring(1));
        }
        if (exp.length() >= 2 && (exp.charAt(0) == '"' || exp.charAt(0) == '\'')
                && exp.indexOf(exp.charAt(0), 1) == exp.length() - 1) {
            return exp.substring(1, exp.length() - 1);
        }
        try {
            return new BigDecimal(exp);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot evaluate formula: " + expression);
        }
    }

    private Object resolveVariable(String name) {
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            // A null from a name space counts as not having the name, so the search goes on to
            // older name spaces.
            Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static boolean isName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_') {
                return false;
            }
        }
        // Checked after the loop, so an empty name, as from a bare "$", is rejected.
        return name.length() > 0;
    }
}
