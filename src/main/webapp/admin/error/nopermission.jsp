<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>No permission</title></head>
<body>
<h1>No permission</h1>
<p>You do not have permission to see this page.</p>
<p><a href="/">Home</a></p>
</body></html>
