<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList, com.prilazo.extsite.lists.ListType, com.prilazo.user.UserDetails" %>
<% ArrayList types = ListType.getListTypes(); %>
<html><head><title>Lists</title></head>
<body>
<h1>Lists</h1>
<ul>
<% for (int i = 0; i < types.size(); i++) {
     ListType type = (ListType) types.get(i);
     if (type.isVisibleTo(UserDetails.getUser(session))) { %>
<li><a href="/lists/list.jsp?handle=<%= type.listHandle %>"><%= type.listName %></a></li>
<% } } %>
</ul>
<p><a href="/">Home</a></p>
</body></html>
