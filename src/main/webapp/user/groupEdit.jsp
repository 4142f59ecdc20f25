<%@ page contentType="text/html; charset=UTF-8" import="com.prilazo.user.UserGroup" %>
<% UserGroup group = (UserGroup) request.getAttribute("group.edit"); %>
<html><head><title>User group</title></head>
<body>
<h1><%= group == null ? "New user group" : "User group " + group.name %></h1>
<form method="post" action="/userGroups">
<input type="hidden" name="mode" value="save" />
<input type="hidden" name="groupId" value="<%= group == null ? -1 : group.id %>" />
<p>Name <input type="text" name="name" value="<%= group == null ? "" : group.name %>" /></p>
<p>Handle <input type="text" name="handle" value="<%= group == null ? "" : group.handle %>" /></p>
<p>Session timeout (seconds) <input type="text" name="sessionTimeout" value="<%= group == null ? -1 : group.sessionTimeout %>" /></p>
<p><input type="submit" value="Save" /></p>
</form>
<p><a href="/userGroups">User groups</a></p>
</body></html>
