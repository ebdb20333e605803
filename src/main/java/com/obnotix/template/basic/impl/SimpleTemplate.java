/*
 * Renders a FreeMarker template from one template directory into an in-memory string, then writes
 * that string to a file as UTF-8. execute must run before SaveToFile, because SaveToFile writes
 * whatever content the last execute call left.
 */
package com.obnotix.template.basic.impl;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.obnotix.template.basic.InterfaceTemplate;
import com.obnotix.template.exception.TemplateException;

import freemarker.template.Configuration;

/**
 * 基于FreeMarker的模板
 */
public class SimpleTemplate implements InterfaceTemplate {
	private String templateHome;
	private String content;

	public SimpleTemplate(String templateHome) {
		this.templateHome = templateHome;
	}

	public void execute(Map<String, Object> model, String templateFile) throws TemplateException {
		try {
			// A new configuration is built on each call, so no loaded template is reused between
			// calls.
			Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
			cfg.setDirectoryForTemplateLoading(new File(templateHome));
			cfg.setDefaultEncoding("UTF-8");
			StringWriter out = new StringWriter();
			cfg.getTemplate(templateFile).process(model, out);
			content = out.toString();
		} catch (IOException | freemarker.template.TemplateException e) {
			throw new TemplateException("模板生成失败: " + templateFile, e);
		}
	}

	public void SaveToFile(String fileName) throws TemplateException {
		try {
			// Files.write creates the file or truncates an existing one; a missing parent
			// directory makes it fail.
			Files.write(new File(fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new TemplateException("文件保存失败: " + fileName, e);
		}
	}
}
