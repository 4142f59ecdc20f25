<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList, com.prilazo.common.*" %>
<% ArrayList users = (ArrayList) request.getAttribute("userList"); %>
<html><head><title>Users</title></head>
<body>
<h1>Users</h1>
<%@ include file="/messages.jspf" %>
<form method="get" action="/userDetails">
<input type="hidden" name="mode" value="list" />
<p>User name <input type="text" name="username" value="<%= request.getParameter("username") == null ? "" : request.getParameter("username") %>" />
Email <input type="text" name="email" value="<%= request.getParameter("email") == null ? "" : request.getParameter("email") %>" />
<label><input type="checkbox" name="viewEmail" value="true" <%= "true".equals(request.getParameter("viewEmail")) ? "checked" : "" %> /> show emails</label>
Show meta field ids <input type="text" name="metaViewList" size="4" />
<input type="submit" value="Search" /></p>
</form>
<table border="1">
<% for (int i = 0; users != null && i < users.size(); i++) {
     MetaObject found = (MetaObject) users.get(i); %>
<tr>
<% for (int m = 0; m < found.getMetaCount(); m++) {
     MetaData meta = found.getMeta(m); %>
<td><%= meta.metaTypeName %>: <%= meta.metaValues[0] == null ? "" : meta.metaValues[0] %></td>
<% } %>
<td><a href="/userDetails?mode=edit&amp;userId=<%= found.getMeta("userId").metaValues[0] %>">edit</a></td>
<td><a href="/userDetails?mode=delete&amp;metaObjectId=<%= found.metaObjectId %>">delete</a></td>
</tr>
<% } %>
</table>
<p><a href="/userDetails?mode=edit&amp;userId=-1">New user</a> <a href="/admin/index.jsp">Admin home</a></p>
</body></html>
