package cz.elmeren.cc.sdk;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the file name from a Content-Disposition header.
 */
public class ContentDispositionFileNameParser {

    /**
     * A filename or filename* parameter, its value either quoted or a bare token.
     */
    private static final Pattern FILE_NAME_PARAM = Pattern.compile(
            "(?i)(?:^|;)\\s*(filename\\*?)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;\\s]*))");

    /**
     * Gets the file name. An extended name (filename*=UTF-8''a%20b.zip) wins over a plain one
     * (filename="a b.zip").
     * @param header The header value.
     * @return The file name, or null when the header names none.
     */
    public static String parse(String header) {
        String plain = null, extended = null;
        Matcher m = FILE_NAME_PARAM.matcher(header);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3);
            if (m.group(1).endsWith("*")) {
                // charset'language'percent-encoded-name
                String[] parts = value.split("'", 3);
                if (parts.length == 3) {
                    extended = URLDecoder.decode(parts[2].replace("+", "%2B"), Charset.forName(parts[0]));
                }
            } else {
                plain = value;
            }
        }
        return extended != null ? extended : plain;
    }
}
