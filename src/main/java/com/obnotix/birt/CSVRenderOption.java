/*
 * Extends BIRT's Excel render option only to add an output-format constant; both constructors pass
 * straight through to the parent.
 */
package com.obnotix.birt;

import org.eclipse.birt.report.engine.api.EXCELRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;

public class CSVRenderOption extends EXCELRenderOption {

	public static final String OUTPUT_FORMAT_XLS = "xls"; //$NON-NLS-1$

	public CSVRenderOption() {
		super();
	}

	public CSVRenderOption(IRenderOption opt) {
		super(opt);
	}

}
