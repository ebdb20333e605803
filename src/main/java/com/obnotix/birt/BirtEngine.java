/*
 * Loads path settings once from a classpath properties file. It lazily creates a single report
 * engine and a single design engine, starting the BIRT platform before each factory lookup. The
 * engine getters and the destroy method are synchronized on the class, so the null check and the
 * creation happen as one step. destroyDesignEngine clears both engine references and shuts the
 * platform down, so the next getter call starts the platform again and builds a new engine.
 */
package com.obnotix.birt;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.IDesignEngine;
import org.eclipse.birt.report.model.api.IDesignEngineFactory;

/**
 * 共享的BIRT报表引擎和设计引擎, 以及模板和输出的路径配置
 */
public class BirtEngine {
	private static final String CONFIG_FILE = "config/application.properties";
	private static Properties prop = new Properties();
	private static IReportEngine birtEngine = null;
	private static IDesignEngine designEngine = null;
	static {
		// A missing resource gives a null stream, so load throws and the class fails to
		// initialise; every later use of BirtEngine then throws NoClassDefFoundError.
		try (InputStream in = BirtEngine.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
			prop.load(in);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * 获取报表引擎, 第一次调用时启动BIRT平台
	 */
	public static synchronized IReportEngine getBirtEngine(ServletContext sc) {
		if (birtEngine == null) {
			EngineConfig config = new EngineConfig();
			// The platform starts before the factory lookup on the next line, which depends on the
			// started platform.
			startup(config);
			IReportEngineFactory factory = (IReportEngineFactory) Platform
					.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
			birtEngine = factory.createReportEngine(config);
		}
		return birtEngine;
	}

	/**
	 * 获取设计引擎, 第一次调用时启动BIRT平台
	 */
	public static synchronized IDesignEngine getDesignEngine(ServletContext sc) {
		if (designEngine == null) {
			DesignConfig config = new DesignConfig();
			startup(config);
			IDesignEngineFactory factory = (IDesignEngineFactory) Platform
					.createFactoryObject(IDesignEngineFactory.EXTENSION_DESIGN_ENGINE_FACTORY);
			designEngine = factory.createDesignEngine(config);
		}
		return designEngine;
	}

	/**
	 * 释放设计引擎和报表引擎并关闭BIRT平台
	 */
	public static synchronized void destroyDesignEngine() {
		designEngine = null;
		if (birtEngine != null) {
			birtEngine.destroy();
			birtEngine = null;
		}
		// Shutdown runs even when neither engine was ever created.
		Platform.shutdown();
	}

	private static void startup(PlatformConfig config) {
		try {
			Platform.startup(config);
		} catch (BirtException e) {
			// The checked BirtException is wrapped as unchecked, so the synchronized getters keep
			// plain signatures.
			throw new IllegalStateException(e);
		}
	}

	public static String getTemplateHome() {
		// Each path getter returns null when its key is absent from the file.
		return prop.getProperty("birt.template.home");
	}

	public static String getTemplateViewFilePath() {
		return prop.getProperty("birt.template.view");
	}

	public static String getTemplateReportFilePath() {
		return prop.getProperty("birt.template.report");
	}

	public static String getOutputReportPath() {
		return prop.getProperty("birt.output.report");
	}

	public static String getOutputViewPath() {
		return prop.getProperty("birt.output.view");
	}

	public static String getOutputViewFileExt() {
		return prop.getProperty("birt.output.view.ext");
	}
}
