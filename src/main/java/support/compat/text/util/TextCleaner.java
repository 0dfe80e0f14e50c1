package support.compat.text.util;

/**
 * Prepares a definition for the GL font: plain quotes and spaces, trimmed; null gives "".
 */
public class TextCleaner {

    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        return text.replace('\u2019', '\'').replace('\u00ab', '"').replace('\u00bb', '"')
                .replace('\u00a0', ' ').trim();
    }
}
