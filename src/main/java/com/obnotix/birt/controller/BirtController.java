/*
 * Spring MVC endpoint at /birt. It sets download headers for the requested format, renders the
 * report through RunBirt and writes the bytes to the response. It answers 400 when no bytes come
 * back.
 */
package com.obnotix.birt.controller;

import com.obnotix.birt.RunBirt;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.ServletContextAware;

@Controller
public class BirtController implements ServletContextAware{
	private ServletContext context;

	/**
	 * Spring supplies the servlet context here, and runReport uses it to locate designs and
	 * images.
	 */
	public void setServletContext(ServletContext context) {
		this.context = context;
	}
    
	@RequestMapping("/birt")
    public void handleRequest(String reportName,String format,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// A random UUID is appended so repeated downloads get distinct names, e.g. "sales"
		// followed by 36 UUID characters.
		String downloadFileName = reportName+UUID.randomUUID();
		if("pdf".equalsIgnoreCase(format)){
			response.setContentType("application/pdf");
			response.setHeader("Content-Disposition",
					"attachment; filename="+downloadFileName+".pdf");
		}else if("xls".equalsIgnoreCase(format)){
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition",
					"attachment;filename="+downloadFileName+".xls");
		}else if ("doc".equalsIgnoreCase(format)) {
			response.setContentType("application/msword");
			response.setHeader("Content-Disposition",
					"attachment;filename="+downloadFileName+".doc");
		}else if ("ppt".equalsIgnoreCase(format)) {
			response.setContentType("application/vnd.ms-powerpoint");
			response.setHeader("Content-Disposition",
					"attachment;filename="+downloadFileName+".ppt");
		}else{
			response.setContentType("text/html;charset=UTF-8");
		}
		

		RunBirt rb = new RunBirt();
		byte[] datas = rb.runReport(context, request, reportName, format);
		if (datas == null) {
			// reset() discards the content type and headers set above before the error is sent.
			response.reset();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "reportName is required");
			return;
		}
		OutputStream os = new BufferedOutputStream(response
				.getOutputStream());
		os.write(datas);
		os.flush();
		os.close();
    }
}
