package net.rim.pushsdk.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.core.io.Resource;

/**
 * The SQL text of the SDK's DAOs, read by key from a properties file.
 */
public class SQLProperties {

    private final Properties properties = new Properties();

    /**
     * Loads the SQL properties file.
     *
     * @param location the properties file holding the SQL
     * @throws IOException if the file cannot be read
     */
    public void setLocation(Resource location) throws IOException {
        InputStream in = location.getInputStream();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Gets the SQL text for a key.
     *
     * @param key the SQL key
     * @return the SQL text, or null if the key is unknown
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
