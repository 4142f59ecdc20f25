<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Signed out</title></head>
<body>
<h1>You are not signed in</h1>
<p>Your session has ended or you have not signed in. <a href="/admin/login.jsp">Sign in</a></p>
</body></html>
