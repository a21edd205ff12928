package com.fr.base;

/**
 * 编码的公用方法.
 */
public class CodeUtils {

    private CodeUtils() {
    }

    /**
     * JSON对象或数组的文本, ASCII以外的字符写作\\uXXXX, 所以在任何编码的页面中读出的都一样.
     * @param json JSONObject或JSONArray
     * @return 只含ASCII字符的JSON文本
     */
    public static String jsonEncode(Object json) {
        String text = String.valueOf(json);
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127) {
                // OR-ing in 0x10000 forces a five-digit hex string, and dropping the first digit
                // leaves exactly four with leading zeros: 'é' (0xE9) gives 100e9, then 00e9.
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * xml或html中的文本: 转义&lt;, &gt;, &amp;, 引号和换行.
     * @param s 文本
     * @return 转义后的文本
     */
    public static String htmlEncode(String s) {
        // s must not be null. Single quotes pass through unchanged, so encoded values belong
        // inside double-quoted attributes.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
