package com.fr.report.core.headerfooter;

/**
 * 页眉页脚中的换行: 后面的元素从下一行开始.
 */
public class NewLineHFElement extends HFElement {
}
