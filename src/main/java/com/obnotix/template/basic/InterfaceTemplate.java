package com.obnotix.template.basic;

import java.util.Map;

import com.obnotix.template.exception.TemplateException;

/**
 * 模板: 用数据模型生成内容, 再保存到文件
 */
public interface InterfaceTemplate {

	/**
	 * 用数据模型生成模板目录下的模板文件
	 */
	void execute(Map<String, Object> model, String templateFile) throws TemplateException;

	/**
	 * 把生成的内容以UTF-8保存到文件
	 */
	void SaveToFile(String fileName) throws TemplateException;
}
