package com.fr.base.core.util;

import java.util.LinkedHashMap;

/**
 * 保持插入顺序的Map.
 */
public class ListMap extends LinkedHashMap {
}
