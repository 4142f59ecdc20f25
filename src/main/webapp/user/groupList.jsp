<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList, com.prilazo.user.UserGroup" %>
<% ArrayList groups = (ArrayList) request.getAttribute("group.list"); %>
<html><head><title>User groups</title></head>
<body>
<h1>User groups</h1>
<%@ include file="/messages.jspf" %>
<table border="1">
<tr><th>Name</th><th>Handle</th><th>Session timeout</th><th></th><th></th></tr>
<% for (int i = 0; groups != null && i < groups.size(); i++) {
     UserGroup group = (UserGroup) groups.get(i); %>
<tr><td><%= group.name %></td><td><%= group.handle %></td><td><%= group.sessionTimeout %></td>
<td><a href="/userGroups?mode=edit&amp;handle=<%= group.handle %>">edit</a></td>
<td><a href="/userGroups?mode=delete&amp;handle=<%= group.handle %>">delete</a></td></tr>
<% } %>
</table>
<p><a href="/userGroups?mode=edit">New group</a> <a href="/admin/index.jsp">Admin home</a></p>
</body></html>
