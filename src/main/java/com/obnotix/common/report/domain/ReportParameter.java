/*
 * Named report parameter with its prompt text; the two-argument constructor makes an input
 * parameter, and getIsInput is always the negation of getIsOutput.
 */
package com.obnotix.common.report.domain;

/**
 * 报表参数: 输入参数, 或者存储过程的输出参数
 */
public class ReportParameter {
	private String name;
	private String promptText;
	private boolean isOutput;

	public ReportParameter(String name, String promptText) {
		this(name, promptText, false);
	}

	public ReportParameter(String name, String promptText, boolean isOutput) {
		this.name = name;
		this.promptText = promptText;
		this.isOutput = isOutput;
	}

	public String getName() {
		return name;
	}

	public String getPromptText() {
		return promptText;
	}

	public boolean getIsInput() {
		return !isOutput;
	}

	public boolean getIsOutput() {
		return isOutput;
	}

	public String getDataType() {
		// Every parameter reports the string type, whatever its name.
		return "string";
	}
}
