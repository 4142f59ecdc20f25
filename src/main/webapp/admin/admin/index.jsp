<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Import charts</title></head>
<body>
<h1>Import charts</h1>
<%@ include file="/messages.jspf" %>
<p>A zip of tab-separated files, one a chart type, each named by its type's handle (e.g. singles.txt):
line 1 year, week and description; lines 2 and 3 are skipped; then one line a position: last week's
position, this week's position and a value for each of the type's columns.</p>
<form method="post" action="/chartImport" enctype="multipart/form-data">
<p><input type="file" name="file" /> <input type="submit" value="Import" /></p>
</form>
<p><a href="/admin/index.jsp">Admin home</a></p>
</body></html>
