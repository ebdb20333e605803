/*
 * Reads the JDBC driver, URL, username and password from a classpath properties file into one
 * static DbConfig when the class loads; getDbConfig returns it and reloadConfig replaces it.
 */
package com.obnotix.birt.util;

import java.io.InputStream;
import java.util.Properties;

public class DataSource {

	private static final String CONFIG_FILE = "config/application.properties";
	private static DbConfig dbc = null;
	static {
		try {
			loadConfig(CONFIG_FILE);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * 加载数据源配置文件
	 * 
	 * @param configFilename
	 *            config/application.properties
	 */
	private static void loadConfig(String configFilename) {

		InputStream in = DataSource.class.getClassLoader().getResourceAsStream(
				configFilename);
		Properties prop = new Properties();
		// A missing file gives a null stream, so load throws and the catch reports it as an
		// initializer error.
		try (in) {
			prop.load(in);
			dbc = new DbConfig();
			// Absent keys leave the matching field null.
			dbc.setDriverClass(prop.getProperty("jdbc.driver"));
			dbc.setUrl(prop.getProperty("jdbc.url"));
			dbc.setUser(prop.getProperty("jdbc.username"));
			dbc.setPassword(prop.getProperty("jdbc.password"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExceptionInInitializerError(CONFIG_FILE + "配置文件找不到或者有错误");
		} 
	}

	/**
	 * 重新加载配置文件
	 */
	public static void reloadConfig() {
		// Failures here also surface as ExceptionInInitializerError, even after the class is
		// initialized.
		loadConfig(CONFIG_FILE);
	}

	/**
	 * 获取DbConfig对象
	 */
	public static DbConfig getDbConfig() {
		return dbc;
	}
}
