<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList, com.prilazo.extsite.charts.*, com.prilazo.extsite.charts.sql.ChartSql, com.prilazo.utils.NumberUtils" %>
<%
  int chartTypeId = NumberUtils.parseInt(request.getParameter("chartTypeId"), -1);
  int yearNo = NumberUtils.parseInt(request.getParameter("yearNo"), -1);
  int weekNo = NumberUtils.parseInt(request.getParameter("weekNo"), -1);
  ArrayList types = ChartSql.getChartTypeList(-1, -1);
  Chart chart = chartTypeId == -1 ? null : ChartSql.getFullChart(chartTypeId, yearNo, weekNo);
%>
<html><head><title>Charts</title></head>
<body>
<h1>Charts</h1>
<ul>
<% for (int i = 0; i < types.size(); i++) {
     ChartType type = (ChartType) types.get(i); %>
<li><a href="/charts/index.jsp?chartTypeId=<%= type.chartTypeId %>"><%= type.chartTypeName %></a></li>
<% } %>
</ul>
<% if (chartTypeId != -1 && chart == null) { %>
<p>There are no charts of this type.</p>
<% } else if (chart != null) {
     ChartType type = chart.chartType;
     String[] names = { type.col1Name, type.col2Name, type.col3Name, type.col4Name }; %>
<h2><%= type.chartTypeName %> <%= chart.yearNo %> week <%= chart.weekNo %>: <%= chart.weekDesc %></h2>
<table border="1">
<tr><th>This week</th><th>Last week</th><% for (int c = 0; c < type.noOfCols; c++) { %><th><%= names[c] %></th><% } %></tr>
<% for (int i = 0; i < chart.chartEntries.size(); i++) {
     ChartEntry entry = (ChartEntry) chart.chartEntries.get(i);
     String[] values = { entry.col1Val, entry.col2Val, entry.col3Val, entry.col4Val }; %>
<tr><td><%= entry.thisWeekPos %></td><td><%= entry.lastWeekPos %></td><% for (int c = 0; c < type.noOfCols; c++) { %><td><%= values[c] %></td><% } %></tr>
<% } %>
</table>
<p>Years:
<% ArrayList years = ChartSql.getYearNumbers(chartTypeId);
   for (int i = 0; i < years.size(); i++) { %>
<a href="/charts/index.jsp?chartTypeId=<%= chartTypeId %>&amp;yearNo=<%= years.get(i) %>"><%= years.get(i) %></a>
<% } %></p>
<p>Weeks of <%= chart.yearNo %>:
<% ArrayList weeks = ChartSql.getWeekCharts(chartTypeId, chart.yearNo);
   for (int i = 0; i < weeks.size(); i++) {
     Chart week = (Chart) weeks.get(i); %>
<a href="/charts/index.jsp?chartTypeId=<%= chartTypeId %>&amp;yearNo=<%= week.yearNo %>&amp;weekNo=<%= week.weekNo %>"><%= week.weekNo %></a>
<% } %></p>
<% } %>
<p><a href="/">Home</a></p>
</body></html>
