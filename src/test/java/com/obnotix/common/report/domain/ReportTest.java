/*
 * Checks that getSql returns the stored text until the procedure flag is set, and after that a
 * call with one marker per parameter, output parameters included.
 */
package com.obnotix.common.report.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReportTest {

	@Test
	public void procedureSqlIsCallWithAMarkForEachParameter() {
		Report report = new Report("P_STATUS", "r", "t");
		report.addReportParameter(new ReportParameter("A", "a"));
		report.addReportParameter(new ReportParameter("OUT", "out", true));
		assertEquals("P_STATUS", report.getSql());
		report.setProcedure(true);
		assertEquals("{call P_STATUS(?,?)}", report.getSql());
	}
}
