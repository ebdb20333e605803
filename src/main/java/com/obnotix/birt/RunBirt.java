/*
 * Runs a stored report design and returns the rendered output as bytes. runReport finds the design
 * under /WEB-INF/reports and rejects names that resolve outside that folder. It then rewrites the
 * design's "Data Source" connection from DataSource's config and fills parameters from the HTTP
 * request over the design's defaults. One run-and-render task writes into an in-memory stream,
 * with render options chosen by format. buildDataSource and clearDataSource edit a design handle
 * directly and are not called by runReport.
 */
package com.obnotix.birt;

import com.obnotix.birt.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.HTMLServerImageHandler;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;
import org.eclipse.birt.report.engine.api.ReportParameterConverter;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * 通过BIRT的设计模板生成相对于的报表文件
 * 
 * 
 * 
 */
public class RunBirt {
	/**
	 * Reassigned from BirtEngine at the start of each runReport call and used for every task that
	 * call creates.
	 */
	private IReportEngine birtReportEngine = null;

	public byte[] runReport(ServletContext sc, HttpServletRequest req,
			String reportName, String format) throws ServletException {
		birtReportEngine = BirtEngine.getBirtEngine(sc);
		IReportRunnable runnable;
		try {
			// An empty name yields null rather than an exception; the controller turns that null
			// into a 400 response.
			if (reportName == null || reportName.length() == 0) {
				return null;
			}
			// matches() needs the whole string to fit and (?i) ignores case, so "PDF" passes while
			// "xlsx" or null falls back to html; the branches below therefore always set options.
			if (format == null || !format.matches("(?i)html|pdf|xls|doc|ppt")) {
				format = "html";
			}
			// getRealPath can return null when the web app is not expanded on disk; the
			// containment check below runs only when both paths resolve.
			String reportDir = sc.getRealPath("/WEB-INF/reports/");
			String designPath = sc.getRealPath("/WEB-INF/reports/" + reportName + ".rptdesign");
			if (reportDir != null && designPath != null
					&& !isInsideFolder(reportDir, designPath)) {
				// This is thrown inside the try, so the catch below rethrows it wrapped in a
				// second ServletException.
				throw new ServletException("Invalid report name: " + reportName);
			}
			runnable = birtReportEngine
					.openReportDesign(designPath);			
			initDataSource(runnable);
			Map<String, Object> parameterMap = initParameter(req,
					birtReportEngine, runnable);

			IRunAndRenderTask task = birtReportEngine
					.createRunAndRenderTask(runnable);
			task.setParameterValues(parameterMap);
			IRenderOption options=null;
			if (format.equalsIgnoreCase("html")) {
				options = new HTMLRenderOption();
				options.setOutputFormat(HTMLRenderOption.OUTPUT_FORMAT_HTML);
				options.setImageHandler(new HTMLServerImageHandler());
				((HTMLRenderOption)options).setBaseImageURL(req.getContextPath() + "/reports/images");
				((HTMLRenderOption)options).setImageDirectory(sc.getRealPath("/reports/images"));
			} else if (format.equalsIgnoreCase("pdf")) {
				options = new HTMLRenderOption();
				options.setOutputFormat(HTMLRenderOption.OUTPUT_FORMAT_PDF);
				options.setImageHandler(new HTMLServerImageHandler());
				((HTMLRenderOption)options).setBaseImageURL(req.getContextPath() + "/reports/images");
				((HTMLRenderOption)options).setImageDirectory(sc.getRealPath("/reports/images"));
			} else if (format.equalsIgnoreCase("xls")) {
				options = new CSVRenderOption();
				options.setOutputFormat(CSVRenderOption.OUTPUT_FORMAT_XLS);
			}else if (format.equalsIgnoreCase("doc")) {
				options = new CSVRenderOption();
				options.setOutputFormat("doc");
			}else if (format.equalsIgnoreCase("ppt")) {
				options = new CSVRenderOption();
				options.setOutputFormat("ppt");
			}
			
			// The whole report is buffered in memory and handed back only after rendering
			// finishes.
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			options.setOutputStream(oStream);
			task.setRenderOption(options);
			// close() runs even when run() throws, and the exception still reaches the outer
			// catch.
			try {
				task.run();
			} finally {
				task.close();
			}
			
			return oStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}


	/**
	 * Canonical paths resolve ".." segments and links before the comparison. The trailing
	 * separator stops a sibling such as reports2 from passing as a child of reports. For example,
	 * reportName "../web" canonicalises to /WEB-INF/web.rptdesign and returns false.
	 */
	private static boolean isInsideFolder(String baseDir, String path)
			throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 更新IReportRunnable对象的DB配置
	 * 
	 * @param runnable
	 * @throws SemanticException
	 */
	private void initDataSource(IReportRunnable runnable)
			throws SemanticException {

		// Only the source named "Data Source" is touched, the name BuildSerivce gives its source.
		// If that source is missing, the config is null, or the driver class is null or empty, the
		// saved connection is kept; otherwise all four connection properties are overwritten.
		ReportDesignHandle designHandle = (ReportDesignHandle) runnable
				.getDesignHandle().getModuleHandle();
		OdaDataSourceHandle dsh = (OdaDataSourceHandle) designHandle.findDataSource("Data Source"); 
		if (dsh == null
				|| DataSource.getDbConfig() == null){
			return;
		}
		if(DataSource.getDbConfig().getDriverClass() == null || "".equals(DataSource.getDbConfig().getDriverClass())){
			return;
		}else{
			dsh.setProperty("odaDriverClass", DataSource.getDbConfig().getDriverClass());
			dsh.setProperty("odaURL", DataSource.getDbConfig().getUrl());
			dsh.setProperty("odaUser", DataSource.getDbConfig().getUser());
			dsh.setProperty("odaPassword", DataSource.getDbConfig().getPassword());
		}
	}
	
	/**
	 * Drops every data source and adds one ODA source named "Data Source" with no connection
	 * properties set.
	 */
	protected void buildDataSource(ElementFactory designFactory,
			ReportDesignHandle designHandle) throws SemanticException {
		clearDataSource(designHandle);
		// Data Source
		OdaDataSourceHandle dsHandle = designFactory.newOdaDataSource(
				"Data Source");
		
		designHandle.getDataSources().add(dsHandle);
	}
	
	
	protected void clearDataSource(ReportDesignHandle designHandle) {
		// The count is read once because the list shrinks with each drop. A SemanticException
		// stops the loop and is only printed, so later sources may remain.
		int count = designHandle.getDataSources().getCount();
		try {
			// each drop shifts the remaining data sources to the front
			for (int i = 0; i < count; i++)
				designHandle.getDataSources().drop(0);
		} catch (SemanticException e) {
		
			e.printStackTrace();
		}
	}

	/**
	 * Starts from the design's default values and overlays same-named request parameters. An
	 * integer parameter sent as "5" is parsed into its declared type. A missing or empty string
	 * parameter becomes "". A missing non-string parameter keeps its default.
	 */
	private Map<String, Object> initParameter(HttpServletRequest request,
			IReportEngine birtReportEngine, IReportRunnable design) {
		IGetParameterDefinitionTask task = birtReportEngine
				.createGetParameterDefinitionTask(design);
		Collection<IScalarParameterDefn> params = task.getParameterDefns(false);
		Map<String, Object> parameterValues = task.getDefaultValues();
		ReportParameterConverter cfgConverter = new ReportParameterConverter(
				"", Locale.getDefault());
		try {
			for (IScalarParameterDefn param : params) {
				String name = param.getName();
				if (name != null && name.length() > 0) {
					String value = request.getParameter(name);
					if (value != null && value.length() > 0) {
						parameterValues.put(name, cfgConverter.parse(value, param
								.getDataType()));
					} else if (IScalarParameterDefn.TYPE_STRING == param
							.getDataType()) {
						parameterValues.put(name, "");
					}
				}
			}
		} finally {
			task.close();
		}
		return parameterValues;
	}
}
