/*
 * Immutable pair of a result column name and the heading text shown for it.
 */
package com.obnotix.common.report.domain;

/**
 * 报表的数据列: 列名和表头
 */
public class ReportColumn {
	private String name;
	private String head;

	public ReportColumn(String name, String head) {
		this.name = name;
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}
}
