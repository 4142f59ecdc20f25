<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Server error</title></head>
<body>
<h1>Server error</h1>
<p>Something went wrong. Please try again later.</p>
<p><a href="/">Home</a></p>
</body></html>
