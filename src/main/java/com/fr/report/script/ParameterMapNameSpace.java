/*
 * Exposes a map as a name space: each $name lookup is a plain get on the map, and a null map
 * behaves as an empty one.
 */
package com.fr.report.script;

import java.util.Collections;
import java.util.Map;

/**
 * 参数名字空间: 从参数Map中取$name的值.
 */
public class ParameterMapNameSpace implements NameSpace {
    private Map parameterMap;

    private ParameterMapNameSpace(Map parameterMap) {
        this.parameterMap = parameterMap == null ? Collections.EMPTY_MAP : parameterMap;
    }

    public static ParameterMapNameSpace create(Map parameterMap) {
        return new ParameterMapNameSpace(parameterMap);
    }

    public Object getVariable(String name, Calculator calculator) {
        return parameterMap.get(name);
    }
}
