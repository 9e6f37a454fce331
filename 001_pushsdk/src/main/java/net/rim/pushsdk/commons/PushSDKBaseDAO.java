package net.rim.pushsdk.commons;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Base of the SDK's RDBMS DAOs: the data source, the JDBC template and the encoding of text that
 * goes into SQL literals.
 */
public abstract class PushSDKBaseDAO extends JdbcDaoSupport {

    /**
     * Makes text safe inside a single-quoted SQL literal by doubling its quotes.
     *
     * @param text the text to encode
     * @return the encoded text
     */
    protected String encodeSQLText(String text) {
        return text.replace("'", "''");
    }

    /**
     * Makes text match itself in a LIKE pattern: the escape character, % and _ are preceded by
     * the escape character.
     *
     * @param text the text to encode
     * @param escape the LIKE escape character
     * @param encodeQuotes whether single quotes are doubled too
     * @return the encoded text
     */
    protected String encodeSQLText(String text, char escape, boolean encodeQuotes) {
        StringBuilder encoded = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == escape || c == '%' || c == '_') {
                encoded.append(escape);
            }
            encoded.append(c);
        }
        return encodeQuotes ? encodeSQLText(encoded.toString()) : encoded.toString();
    }
}
