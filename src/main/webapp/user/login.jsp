<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Sign in</title></head>
<body>
<h1>Sign in</h1>
<%@ include file="/messages.jspf" %>
<%@ include file="/user/loginForm.jspf" %>
<p><a href="/user/passwordRequest.jsp">Forgotten your password?</a> <a href="/userDetails?mode=edit">Register</a></p>
</body></html>
