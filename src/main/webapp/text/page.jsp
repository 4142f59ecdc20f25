<%@ page contentType="text/html; charset=UTF-8" import="com.prilazo.extsite.text.TextPage, com.prilazo.user.UserDetails" %>
<%
  TextPage textPage = TextPage.getTextPage(request.getParameter("handle"));
  if (textPage != null && !textPage.isVisibleTo(UserDetails.getUser(session))) {
    request.getRequestDispatcher("/error/nopermission.jsp").forward(request, response);
    return;
  }
%>
<html><head><title><%= textPage == null ? "No such page" : textPage.pageName %></title></head>
<body>
<% if (textPage == null) { %>
<p>There is no such page.</p>
<% } else { %>
<h1><%= textPage.pageName %></h1>
<div><%= textPage.pageContent %></div>
<% } %>
<p><a href="/">Home</a></p>
</body></html>
