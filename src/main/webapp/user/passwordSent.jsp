<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Password sent</title></head>
<body>
<h1>Password sent</h1>
<%@ include file="/messages.jspf" %>
<p><a href="/user/login.jsp">Sign in</a></p>
</body></html>
