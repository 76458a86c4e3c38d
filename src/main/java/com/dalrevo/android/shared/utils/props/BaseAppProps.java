/*
 * Reads typed configuration values from a properties file in the app's assets. The file is loaded
 * on first access and cached in this instance. Most getters return the caller's default when a key
 * is missing or cannot be parsed, while getInt throws instead.
 */
package com.dalrevo.android.shared.utils.props;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

@Deprecated
public abstract class BaseAppProps {

    protected final Context context;
    protected final String propFileName;
    private Properties properties;

    public BaseAppProps(Context context, String propFileName) {
        super();
        this.context = context;
        this.propFileName = propFileName;
    }

    protected Properties getProperties() {
        // Loaded at most once. If opening or parsing fails, the empty Properties object is still
        // cached, so later lookups find no keys and the load is not retried.
        if (this.properties == null) {
            this.properties = new Properties();
            try {
                AssetManager assetManager = this.context.getAssets();
                InputStream inputStream = assetManager.open(this.propFileName);
                this.properties.load(inputStream);

            } catch (Exception e) {
                // The failure is printed to standard output only, not to Timber.
                System.out.print(e.getMessage());
            }
        }
        return this.properties;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        if (key == null) throw new IllegalArgumentException("key");

        final String propertyValue = getProperties().getProperty(key);
        if (propertyValue == null) return defaultValue;

        try {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text, such
            // as "yes", gives false rather than the default.
            return Boolean.valueOf(propertyValue);
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    public int getInt(final String key) {
        if (key == null) {
            throw new IllegalArgumentException("key");
        }

        final String propertyValue = getProperties().getProperty(key);
        if (propertyValue == null) {
            // getInt has no default, so a missing key or a value such as "12.5" both throw
            // IllegalArgumentException naming the key.
            throw new IllegalArgumentException("key=" + key);
        }

        try {
            return Integer.parseInt(propertyValue);
        } catch (Throwable ignore) {
            throw new IllegalArgumentException("key=" + key);
        }
    }

    public long getLong(String key, long defaultValue) {
        if (key == null) throw new IllegalArgumentException("key");

        final String propertyValue = getProperties().getProperty(key);
        if (propertyValue == null) return defaultValue;

        try {
            // A value with a suffix, such as "10L", fails to parse and falls back to the default.
            return Long.parseLong(propertyValue);
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        if (key == null) throw new IllegalArgumentException("key");

        final String propertyValue = getProperties().getProperty(key);
        if (propertyValue == null) return defaultValue;

        try {
            return Double.parseDouble(propertyValue);
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }
}
