package com.lorvelix.qdmobile.commonlibrary.utils;

/**
 * Text helpers for logging JSON.
 */
public final class JsonUtils {

    private static final String INDENT = "    ";

    private JsonUtils() {
    }

    /**
     * Indents JSON text, one member per line. Text inside strings is left as it is.
     */
    public static String formatJson(String json) {
        if (json == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int level = 0;
        // True between an opening and a closing quote; while it is set, no char changes the
        // indentation.
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                sb.append(c);
                // The char after a backslash is copied and skipped, so an escaped quote does not
                // end the string.
                if (c == '\\' && i + 1 < json.length()) {
                    sb.append(json.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                    inString = true;
                    sb.append(c);
                    break;
                case '{':
                case '[':
                    sb.append(c).append('\n');
                    // An open bracket starts a new line one level deeper; {"a":[1]} gives {, then
                    // "a":[ one level in, then 1 two levels in, then ] one level in, then }.
                    level++;
                    indent(sb, level);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    // The level drops before the indent, so a closing bracket lines up with the
                    // line that opened it.
                    level--;
                    indent(sb, level);
                    sb.append(c);
                    break;
                case ',':
                    sb.append(c).append('\n');
                    indent(sb, level);
                    break;
                default:
                    // Whitespace outside strings is dropped, so input that is already indented is
                    // not indented twice.
                    if (!Character.isWhitespace(c)) {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    private static void indent(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append(INDENT);
        }
    }

    /**
     * Turns \\uXXXX escapes into the characters they stand for.
     */
    public static String decodeUnicode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: keep the text
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
