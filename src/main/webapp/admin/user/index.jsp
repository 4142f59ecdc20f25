<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Users</title></head>
<body>
<h1>Users</h1>
<%@ include file="/messages.jspf" %>
<p><a href="/userDetails?mode=list">User list</a> <a href="/admin/index.jsp">Admin home</a></p>
</body></html>
