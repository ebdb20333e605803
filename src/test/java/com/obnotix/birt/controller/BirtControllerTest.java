/*
 * Integration tests that build a customers report once, then call the /birt endpoint through
 * MockMvc against the context loaded from the servlet XML. buildCustomers runs before any test and
 * writes the design and view files into the configured output folders, which the endpoint and the
 * tests read. The tests check filtering by COUNTRY in the HTML output, download headers and bodies
 * for four formats, a parameter nested in a parameter group, and refusal of a report name that
 * leaves the reports folder.
 */
package com.obnotix.birt.controller;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.obnotix.birt.BirtEngine;
import com.obnotix.birt.report.BuildSerivce;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.domain.ReportColumn;
import com.obnotix.common.report.domain.ReportParameter;

/**
 * /birt 运行由BuildSerivce生成的SQL报表
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("target/test-webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/birt-servlet.xml")
public class BirtControllerTest {
	@Autowired
	private WebApplicationContext wac;
	private MockMvc mvc;

	@BeforeClass
	public static void buildCustomers() throws Exception {
		// The output folders are created first because writing the generated files needs them to
		// exist.
		new File(BirtEngine.getOutputReportPath()).mkdirs();
		new File(BirtEngine.getOutputViewPath()).mkdirs();
		Report report = new Report(
				"select CUSTOMERNAME, CITY, COUNTRY from CLASSICMODELS.CUSTOMERS where COUNTRY = ?",
				"customers", "Customers by country");
		report.addReportColumn(new ReportColumn("CUSTOMERNAME", "Customer"));
		report.addReportColumn(new ReportColumn("CITY", "City"));
		// A single input parameter for the one ? marker in the query; the tests pass its value as
		// the request parameter COUNTRY.
		report.addReportParameter(new ReportParameter("COUNTRY", "Country"));
		new BuildSerivce().buildReport(report);
	}

	@Before
	public void setUp() {
		// A fresh MockMvc for each test, built from the shared web application context.
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
	}

	@Test
	public void htmlShowsOnlyTheRequestedCountry() throws Exception {
		// France should give a Nantes row and no Madrid row, which shows that the parameter
		// reached the query.
		mvc.perform(get("/birt").param("reportName", "customers").param("COUNTRY", "France"))
				.andExpect(status().isOk())
				.andExpect(content().contentType("text/html;charset=UTF-8"))
				.andExpect(content().string(containsString("Customers by country")))
				.andExpect(content().string(containsString("Nantes")))
				.andExpect(content().string(not(containsString("Madrid"))));
	}

	@Test
	public void otherFormatsAreDownloads() throws Exception {
		// Each row pairs the format request value with the content type expected in the response.
		String[][] formats = { { "pdf", "application/pdf" }, { "xls", "application/vnd.ms-excel" },
				{ "doc", "application/msword" }, { "ppt", "application/vnd.ms-powerpoint" } };
		for (String[] format : formats) {
			MvcResult result = mvc.perform(get("/birt").param("reportName", "customers")
					.param("COUNTRY", "France").param("format", format[0]))
					.andExpect(status().isOk())
					.andExpect(content().contentType(format[1]))
					.andExpect(header().string("Content-Disposition", startsWith("attachment")))
					.andExpect(header().string("Content-Disposition", containsString("." + format[0])))
					.andReturn();
			String body = new String(result.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
			// For PDF only the %PDF file signature is checked; the other formats must contain the
			// text Nantes when decoded as UTF-8.
			assertTrue(format[0], "pdf".equals(format[0]) ? body.startsWith("%PDF") : body.contains("Nantes"));
		}
	}

	@Test
	public void parameterInAGroupIsRead() throws Exception {
		String dir = BirtEngine.getOutputReportPath();
		// This depends on buildCustomers having written customers.rptdesign and on the output path
		// ending with a separator.
		String design = new String(Files.readAllBytes(Paths.get(dir + "customers.rptdesign")), StandardCharsets.UTF_8);
		// Copies the design and wraps the first scalar-parameter element in a parameter-group:
		// (?s) lets .*? span lines, the lazy match stops at the first closing tag, and $0 puts the
		// whole match back inside.
		Files.write(Paths.get(dir + "grouped.rptdesign"), design.replaceFirst("(?s)<scalar-parameter.*?</scalar-parameter>",
				"<parameter-group name=\"where\" id=\"100\"><parameters>$0</parameters></parameter-group>")
				.getBytes(StandardCharsets.UTF_8));
		mvc.perform(get("/birt").param("reportName", "grouped").param("COUNTRY", "France"))
				.andExpect(status().isOk())
				.andExpect(content().string(containsString("Nantes")));
	}

	@Test
	public void nameOutsideTheReportsFolderIsRefused() {
		// The endpoint's refusal surfaces from perform as a thrown exception, not as a status
		// code, so the test checks the exception message.
		Exception e = assertThrows(Exception.class,
				() -> mvc.perform(get("/birt").param("reportName", "../x")));
		assertTrue(e.getMessage(), e.getMessage().contains("Invalid report name: ../x"));
	}
}
