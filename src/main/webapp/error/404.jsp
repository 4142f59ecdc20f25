<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Not found</title></head>
<body>
<h1>Page not found</h1>
<p>The page <%= request.getAttribute("cannotFind") == null ? request.getRequestURI() : request.getAttribute("cannotFind") %> does not exist.</p>
<p><a href="/">Home</a></p>
</body></html>
