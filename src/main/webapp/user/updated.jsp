<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Details saved</title></head>
<body>
<h1>Your details have been saved</h1>
<%@ include file="/messages.jspf" %>
<p><a href="/">Home</a></p>
</body></html>
