<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${report.title}</title>
</head>
<body>
	<h1>${report.title}</h1>
	<form action="../birt" method="get">
		<input type="hidden" name="reportName" value="${report.name}">
<#list report.reportParameters as parameter>
<#if parameter.isInput>
		<p><label>${parameter.promptText} <input type="text" name="${parameter.name}"></label></p>
</#if>
</#list>
		<p><select name="format">
			<option value="html">html</option>
			<option value="pdf">pdf</option>
			<option value="xls">xls</option>
			<option value="doc">doc</option>
			<option value="ppt">ppt</option>
		</select>
		<input type="submit" value="OK"></p>
	</form>
</body>
</html>
