<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Registered</title></head>
<body>
<h1>Thank you for registering</h1>
<%@ include file="/messages.jspf" %>
<p><a href="/user/login.jsp">Sign in</a></p>
</body></html>
