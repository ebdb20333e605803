/*
 * Runs BuildSerivce.main with no arguments and checks the design and view files it writes for a
 * fixed stored-procedure report. The design must use the stored-procedure data set with a
 * four-marker call, keep ENDDJSJ as a scalar parameter but not the T_CURSOR output, bind COUNT4
 * from the data set row, and carry the title. The view must post reportName and give a text input
 * per input parameter.
 */
package com.obnotix.birt.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.obnotix.birt.BirtEngine;

/**
 * BuildSerivce.main 生成存储过程报表和它的页面
 */
public class BuildSerivceTest {

	@Test
	public void mainWritesDesignAndView() throws Exception {
		new File(BirtEngine.getOutputReportPath()).mkdirs();
		new File(BirtEngine.getOutputViewPath()).mkdirs();
		BuildSerivce.main(new String[0]);

		String design = read(BirtEngine.getOutputReportPath() + "testest.rptdesign");
		assertTrue(design.contains("org.eclipse.birt.report.data.oda.jdbc.SPSelectDataSet"));
		assertTrue(design.contains("{call P_YW_STSTISTICS_QH_STATUS(?,?,?,?)}"));
		assertTrue(design.contains("<scalar-parameter name=\"ENDDJSJ\""));
		assertFalse(design.contains("<scalar-parameter name=\"T_CURSOR\""));
		assertTrue(design.contains("dataSetRow[\"COUNT4\"]"));
		assertTrue(design.contains("辖区车辆状态统计"));

		String view = read(BirtEngine.getOutputViewPath() + "testest" + BirtEngine.getOutputViewFileExt());
		assertTrue(view.contains("name=\"reportName\" value=\"testest\""));
		assertTrue(view.contains("起始登记时间 <input type=\"text\" name=\"STARTDJSJ\">"));
		assertFalse(view.contains("T_CURSOR"));
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}
}
