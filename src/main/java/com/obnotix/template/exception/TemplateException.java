/*
 * Checked exception that wraps the I/O or template error, with a message naming the file.
 */
package com.obnotix.template.exception;

/**
 * 模板生成或者保存时的错误
 */
public class TemplateException extends Exception {
	private static final long serialVersionUID = 1L;

	public TemplateException(String message, Throwable cause) {
		super(message, cause);
	}
}
