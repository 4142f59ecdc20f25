<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Forgotten password</title></head>
<body>
<h1>Forgotten password</h1>
<%@ include file="/messages.jspf" %>
<form method="post" action="/sendPassword">
<p>Email <input type="text" name="email" /></p>
<p><input type="submit" value="Send my password" /></p>
</form>
</body></html>
