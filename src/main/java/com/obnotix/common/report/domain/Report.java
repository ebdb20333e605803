/*
 * Describes one report to generate: the query text, name and title, plus ordered column and
 * parameter lists that callers append to. The procedure flag changes only what getSql returns, and
 * the stored text is kept as given.
 */
package com.obnotix.common.report.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表定义: SQL语句(存储过程时为过程名), 报表名, 标题, 数据列和参数
 */
public class Report {
	private String sql;
	private String name;
	private String title;
	private boolean procedure = false;
	private List<ReportColumn> reportColumns = new ArrayList<ReportColumn>();
	private List<ReportParameter> reportParameters = new ArrayList<ReportParameter>();

	public Report(String sql, String name, String title) {
		this.sql = sql;
		this.name = name;
		this.title = title;
	}

	/**
	 * 存储过程时返回 {call NAME(?,?,…)}, 每个参数一个 ?
	 */
	public String getSql() {
		if (!procedure) {
			return sql;
		}
		// With name P and three parameters this builds {call P(?,?,?)}; with no parameters it
		// gives {call P()}. Output parameters get a marker too.
		StringBuilder call = new StringBuilder("{call " + sql + "(");
		for (int i = 0; i < reportParameters.size(); i++) {
			call.append(i == 0 ? "?" : ",?");
		}
		return call.append(")}").toString();
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean getShowTitle() {
		return true;
	}

	public boolean isProcedure() {
		return procedure;
	}

	public void setProcedure(boolean procedure) {
		this.procedure = procedure;
	}

	public List<ReportColumn> getReportColumns() {
		return reportColumns;
	}

	public void addReportColumn(ReportColumn column) {
		reportColumns.add(column);
	}

	public List<ReportParameter> getReportParameters() {
		return reportParameters;
	}

	public void addReportParameter(ReportParameter parameter) {
		reportParameters.add(parameter);
	}
}
