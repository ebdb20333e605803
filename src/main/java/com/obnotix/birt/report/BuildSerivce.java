/*
 * Generates a BIRT report design and a companion view file from a Report description. buildReport
 * opens a template design and adds a JDBC data source, either configured or the sample database.
 * It adds a data set "ds" running the report's SQL or procedure, plus its parameters, an optional
 * title and a table with one header label and data cell per column. The result is saved as
 * <name>.rptdesign under the output report path. The design handle and factory live in fields set
 * by buildReport, so the private builders work only during that call.
 */
package com.obnotix.birt.report;

import com.obnotix.birt.BirtEngine;
import com.obnotix.birt.util.DataSource;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.domain.ReportColumn;
import com.obnotix.common.report.domain.ReportParameter;
import com.obnotix.template.basic.InterfaceTemplate;
import com.obnotix.template.basic.impl.SimpleTemplate;
import com.obnotix.template.exception.TemplateException;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;
import org.eclipse.birt.report.model.api.elements.structures.OdaDataSetParameter;

/**
 * 通过BIRT的设计模板生成相对于的报表文件
 * 
 * 
 * 
 */
public class BuildSerivce {
	/**
	 * Set by buildReport from the opened template and read by every private builder.
	 */
	private ReportDesignHandle designHandle = null;
	private ElementFactory designFactory = null;
	/**
	 * Stays null with the no-argument constructor, as in main.
	 */
	private ServletContext sc = null;
	
	public BuildSerivce(){
		
	}
	
	public BuildSerivce(ServletContext sc){
		this.sc = sc;
	}
	
	/**
	 * Uses the configured connection when it has a non-null driver class, otherwise the BIRT
	 * sample database settings. The data set and RunBirt find this source by the name "Data
	 * Source".
	 */
	private void buildDataSource() throws SemanticException {
		// Data Source
		OdaDataSourceHandle dsHandle = designFactory.newOdaDataSource(
				"Data Source",
				"org.eclipse.birt.report.data.oda.jdbc");
		if(DataSource.getDbConfig() != null && DataSource.getDbConfig().getDriverClass()!=null){
			dsHandle.setProperty("odaDriverClass", DataSource.getDbConfig().getDriverClass());
			dsHandle.setProperty("odaURL", DataSource.getDbConfig().getUrl());
			dsHandle.setProperty("odaUser", DataSource.getDbConfig().getUser());
			dsHandle.setProperty("odaPassword", DataSource.getDbConfig().getPassword());
		}else{
			dsHandle.setProperty("odaDriverClass", "org.eclipse.birt.report.data.oda.sampledb.Driver");
			dsHandle.setProperty("odaURL", "jdbc:classicmodels:sampledb");
			dsHandle.setProperty("odaUser", "ClassicModels");
			dsHandle.setProperty("odaPassword", "");
		}
		designHandle.getDataSources().add(dsHandle);
	}

	/**
	 * Stored procedures use the SP select data set type; plain queries use the JDBC select type.
	 */
	private void buildDataSet(Report report) throws SemanticException {
        // Data Set
		String  dsType ="org.eclipse.birt.report.data.oda.jdbc.JdbcSelectDataSet";
		if(report.isProcedure()){
			dsType = "org.eclipse.birt.report.data.oda.jdbc.SPSelectDataSet";
		}
        // buildReport later binds the table to this data set through the name "ds".
        OdaDataSetHandle odsHandle = designFactory.newOdaDataSet( "ds",dsType);
        odsHandle.setDataSource( "Data Source" );
        odsHandle.setQueryText( report.getSql() );
        designHandle.getDataSets().add( odsHandle );
        buildDataSetParameter(odsHandle, report);
	}

	/**
	 * Adds one data set parameter per report parameter, in list order. Positions start at 1
	 * because position is incremented first, so four parameters get positions 1 to 4. Only input
	 * parameters get a paramName, which links each one to the same-named report parameter made by
	 * buildReportParameters.
	 */
	private void buildDataSetParameter(OdaDataSetHandle dsHandle,Report report) throws SemanticException {
		if (report == null || report.getReportParameters().size() == 0) {
			return;
		}
		PropertyHandle parameterHandle = dsHandle.getPropertyHandle( "parameters" );
		OdaDataSetParameter dataSetParam = null;
		int position = 0;
		for(ReportParameter parameter : report.getReportParameters()){
			dataSetParam= StructureFactory.createOdaDataSetParameter( );
			dataSetParam.setName(parameter.getName());
			if(parameter.getIsInput()){
				dataSetParam.setParamName(parameter.getName());
				buildReportParameters(parameter);
			}
            position ++;
            dataSetParam.setPosition(position);
			dataSetParam.setDataType(parameter.getDataType());
			dataSetParam.setAllowNull( false );
			dataSetParam.setIsInput( parameter.getIsInput() );
			dataSetParam.setIsOutput( parameter.getIsOutput() );
            dataSetParam.setIsOptional( false );//NO Optional
            parameterHandle.addItem(dataSetParam);
		}
	}

	/**
	 * Every report parameter is created as an optional static string parameter, whatever the data
	 * set parameter's type.
	 */
	private void buildReportParameters(ReportParameter  parameter) throws SemanticException {
		if(parameter.getIsInput()){
			ScalarParameterHandle sph = designFactory.newScalarParameter( parameter.getName());
			sph.setName( parameter.getName() );
			sph.setPromptText(parameter.getPromptText());
			sph.setIsRequired(false);
			sph.setValueType("static");
			sph.setDataType("string");
			designHandle.getParameters().add(sph);	
		}
		
	}
	

	/**
	 * 生成自定义的报表文件
	 * @param report
	 * @throws IOException
	 * @throws SemanticException  
	 */
	public void buildReport(Report report) throws IOException, SemanticException {
		
		// Any exception below reaches the caller as an IOException. In every case closeAll(false)
		// releases the session without saving, including a design left open by a failed step.
		SessionHandle session=BirtEngine.getDesignEngine(sc).newSessionHandle(ULocale.ENGLISH);
		try {
			designHandle =session.openDesign(BirtEngine.getTemplateReportFilePath());
			designFactory = designHandle.getElementFactory();
			
			buildDataSource();
	        buildDataSet(report);
	        
	        
	        // The view file is written before the table is built, so a template failure leaves no
	        // new .rptdesign saved.
	        buileView(report);
	        // The loops below take row 0 of the header and detail rows and cell i for column i, so
	        // this column count must equal the report's column list size.
	        TableHandle table = designFactory.newTableItem( "table", report.getReportColumns().size() );
	        table.setWidth("100%");
	        table.setDataSet(designHandle.findDataSet("ds"));
	        PropertyHandle computedSet = table.getColumnBindings( );
            
	        // 添加数据列
	        ComputedColumn cs1 = null;
	        for(int i=0;i<report.getReportColumns().size();i++){
		        cs1 = StructureFactory.createComputedColumn( );
		        // Each binding is named after its column and reads the same-named data set field;
		        // XZQHMC becomes a binding with expression dataSetRow["XZQHMC"].
		        cs1.setName( report.getReportColumns().get(i).getName() );
		        cs1.setExpression( "dataSetRow[\""+report.getReportColumns().get(i).getName()+"\"]" );
		        computedSet.addItem( cs1 );
	        }
	        
            
            // 报表表头
	        if(report.getShowTitle()){
	        	// The title is added to the body before the table, so it renders above it.
	        	LabelHandle title = designFactory.newLabel( report.getName() );
	            title.setProperty("style", "fbresulttitle");
	            title.setText( report.getTitle());
	            
	            designHandle.getBody().add( title );
	        }

            
            RowHandle  tableheader = (RowHandle) table.getHeader().get( 0 );
            
            for(int i=0;i<report.getReportColumns().size();i++){
	            LabelHandle label1 = designFactory.newLabel(report.getReportColumns().get(i).getHead());
	            label1.setText(report.getReportColumns().get(i).getHead());
	            
	            CellHandle cell = (CellHandle) tableheader.getCells().get( i );
	            cell.getContent().add( label1 );
	            
	            cell.setProperty("style", "fbresulthead");
            }
            
            // 报表内容
            RowHandle  tabledetail = (RowHandle) table.getDetail( ).get( 0 );
            DataItemHandle data;
            
            for(int i=0;i<report.getReportColumns().size();i++){
	            CellHandle cell = (CellHandle) tabledetail.getCells().get( i );
	            // Shows the binding created above for this column, in an item named data_ plus the
	            // column name.
	            data = designFactory.newDataItem("data_"+report.getReportColumns().get(i).getName());
	            data.setResultSetColumn(report.getReportColumns().get(i).getName());
	            
	            cell.getContent().add( data );
	            
	            cell.setProperty("style", "fbresultcontent");
            }
            designHandle.getBody().add( table );
	        // The report name becomes the file name, the same <reportName>.rptdesign pattern
	        // RunBirt opens.
	        designHandle.saveAs( BirtEngine.getOutputReportPath()+report.getName()+".rptdesign" );

	        designHandle.close();
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			session.closeAll(false);
		}
	}
	
	/**
	 * Renders the view template with the Report under the key "report". It writes the result to
	 * the output view path as the report name plus the configured extension. Template errors are
	 * rethrown as IOException.
	 */
	private void buileView(Report report) throws IOException {
		InterfaceTemplate simple = new SimpleTemplate(BirtEngine.getTemplateHome());
		
		Map<String, Object> map_Model = new HashMap<String, Object>();
		map_Model.put("report", report);

		try {
			simple.execute(map_Model, BirtEngine.getTemplateViewFilePath());
			simple.SaveToFile(BirtEngine.getOutputViewPath()+report.getName()+BirtEngine.getOutputViewFileExt());
		} catch (TemplateException e) {
			throw new IOException(e);
		}
	}
	/**
	 * Builds a sample procedure report with six columns and four parameters, the last made with an
	 * extra true argument, then generates it with sc left null.
	 */
	public static void main(String args[]){
		BuildSerivce de = new BuildSerivce();
		Report report = new Report("P_YW_STSTISTICS_QH_STATUS","testest","辖区车辆状态统计");
		report.setProcedure(true);//设置 存储过程 的SQL语句
		report.addReportColumn(new ReportColumn("XZQHMC","行政区划"));
		report.addReportColumn(new ReportColumn("COUNT0","总车数"));
		report.addReportColumn(new ReportColumn("COUNT1","正常车数"));
		report.addReportColumn(new ReportColumn("COUNT2","注销车数"));
		report.addReportColumn(new ReportColumn("COUNT3","报废车数"));
		report.addReportColumn(new ReportColumn("COUNT4","被盗车数"));
		
		report.addReportParameter(new ReportParameter("XZQH", "行政区划"));
		report.addReportParameter(new ReportParameter("STARTDJSJ", "起始登记时间"));
		report.addReportParameter(new ReportParameter("ENDDJSJ", "截止登记时间"));
		report.addReportParameter(new ReportParameter("T_CURSOR", "返回的结果",true));
		
		System.out.println(report.getSql());
		try {
			de.buildReport(report);
		} catch (SemanticException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even when buildReport fails, since both exceptions are caught above.
		BirtEngine.destroyDesignEngine();
	}		
    

}
