<%@ page contentType="text/html; charset=UTF-8" import="com.prilazo.user.UserDetails" %>
<% UserDetails signedIn = UserDetails.getUser(session); %>
<html><head><title>Admin</title></head>
<body>
<h1>Admin</h1>
<%@ include file="/messages.jspf" %>
<% if (signedIn != null) { %><p>Signed in as <%= signedIn.userName %></p><% } %>
<ul>
<li><a href="/userDetails?mode=list">Users</a></li>
<li><a href="/userGroups">User groups</a></li>
<li><a href="/admin/admin/index.jsp">Import charts</a></li>
<li><a href="/admin/assets/upload.jsp">Upload assets</a></li>
<li><a href="/admin/banners/index.jsp">Banners</a></li>
<li><a href="/admin/newsletters/edit.jsp">Newsletters</a></li>
</ul>
</body></html>
