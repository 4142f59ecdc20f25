package com.prilazo.utils;

import com.prilazo.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A classpath properties file named like a class: "com.prilazo.properties.User" reads
 * com/prilazo/properties/User.properties.
 */
public class PropertyFile {
	private static String DATA_DICTIONARY = "com.prilazo.properties.DataDictionary";

	// each file is read once, on first use, and shared by every PropertyFile of that name
	private static Hashtable loaded = new Hashtable();

	private Properties properties;

	public PropertyFile(String name) {
		properties = (Properties) loaded.get(name);
		if (properties == null) {
			properties = new Properties();
			InputStream in = PropertyFile.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".properties");
			try {
				if (in == null) {
					throw new IOException("No properties file for " + name);
				}
				properties.load(in);
				in.close();
			} catch (IOException e) {
				Log.logException(this, "PropertyFile", e);
			}
			loaded.put(name, properties);
		}
	}

	public static PropertyFile getDataDictionary() {
		return new PropertyFile(DATA_DICTIONARY);
	}

	// null for an absent key
	public String getString(String key) {
		String value = properties.getProperty(key);
		return (value == null) ? null : value.trim();
	}

	public boolean getBoolean(String key) {
		return BooleanUtils.parseBoolean(getString(key));
	}

	public int getInt(String key) {
		return getInt(key, -1);
	}

	public int getInt(String key, int defaultValue) {
		return NumberUtils.parseInt(getString(key), defaultValue);
	}

	// A comma-separated list; an absent key gives an empty array.
	public int[] getIntArray(String key) {
		String value = getString(key);
		return NumberUtils.parseIntArray(value == null ? null : StringUtils.split(value, "\\s*,\\s*"));
	}
}
