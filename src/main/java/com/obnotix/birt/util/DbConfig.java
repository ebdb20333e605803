/*
 * Mutable holder for four JDBC connection settings, filled through setters and read back
 * unchanged; no value is checked, and a field stays null until its setter is called.
 */
package com.obnotix.birt.util;

/**
 * 数据源配置: 驱动, URL, 用户名和密码
 */
public class DbConfig {
	private String driverClass;
	private String url;
	private String user;
	private String password;

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
