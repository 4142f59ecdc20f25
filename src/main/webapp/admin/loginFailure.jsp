<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Admin sign in failed</title></head>
<body>
<h1>Admin sign in failed</h1>
<%@ include file="/messages.jspf" %>
<%@ include file="/user/loginForm.jspf" %>
</body></html>
