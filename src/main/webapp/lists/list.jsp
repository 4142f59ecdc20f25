<%@ page contentType="text/html; charset=UTF-8" import="java.text.SimpleDateFormat, java.util.ArrayList, com.prilazo.extsite.lists.*, com.prilazo.user.UserDetails" %>
<%
  ListType type = ListType.getListType(request.getParameter("handle"));
  if (type != null && !type.isVisibleTo(UserDetails.getUser(session))) {
    request.getRequestDispatcher("/error/nopermission.jsp").forward(request, response);
    return;
  }
  SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
%>
<html><head><title><%= type == null ? "No such list" : type.listName %></title></head>
<body>
<% if (type == null) { %>
<p>There is no such list.</p>
<% } else {
     ArrayList items = type.getListItems(); %>
<h1><%= type.listName %></h1>
<table border="1">
<tr><th><%= type.titleLabel %></th><th><%= type.standfirstLabel %></th><th><%= type.dateLabel %></th></tr>
<% for (int i = 0; i < items.size(); i++) {
     ListItem item = (ListItem) items.get(i); %>
<tr><td><a href="/lists/item.jsp?listItemId=<%= item.listItemId %>"><%= item.title %></a></td>
<td><%= item.standfirst == null ? "" : item.standfirst %></td>
<td><%= item.fromDate == null ? "" : dateFormat.format(item.fromDate) %></td></tr>
<% } %>
</table>
<% } %>
<p><a href="/lists/index.jsp">Lists</a></p>
</body></html>
