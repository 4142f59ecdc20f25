<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Sign in failed</title></head>
<body>
<h1>Sign in failed</h1>
<%@ include file="/messages.jspf" %>
<%@ include file="/user/loginForm.jspf" %>
</body></html>
