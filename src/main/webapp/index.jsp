<%@ page contentType="text/html; charset=UTF-8" import="com.prilazo.user.UserDetails" %>
<% UserDetails signedIn = UserDetails.getUser(session); %>
<html><head><title>Home</title></head>
<body>
<h1>Home</h1>
<%@ include file="/messages.jspf" %>
<% if (signedIn != null) { %><p>Signed in as <%= signedIn.userName %></p><% } %>
<ul>
<li><a href="/user/login.jsp">Sign in</a></li>
<li><a href="/userDetails?mode=edit">Register</a></li>
<li><a href="/user/passwordRequest.jsp">Forgotten password</a></li>
<li><a href="/charts/index.jsp">Charts</a></li>
<li><a href="/banners/index.jsp">Banners</a></li>
<li><a href="/lists/index.jsp">Lists</a></li>
<li>Outside items: <a href="/external/index.jsp?handle=retailers">retailers</a>, <a href="/external/index.jsp?handle=pressnews">press news</a>, <a href="/external/index.jsp?handle=pressproducts">press products</a></li>
<li><a href="/admin/login.jsp">Admin sign in</a></li>
</ul>
</body></html>
