<%@ page contentType="text/html; charset=UTF-8" import="java.text.SimpleDateFormat, java.util.ArrayList, com.prilazo.extsite.external.*" %>
<%
  ArrayList items = ExternalLookupClient.lookupExternalItemList(request.getParameter("handle"));
  SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
%>
<html><head><title>Items</title></head>
<body>
<h1>Items</h1>
<% for (int i = 0; i < items.size(); i++) {
     ExternalItem item = (ExternalItem) items.get(i); %>
<div class="item">
<h2><%= item.getItemName() %></h2>
<p class="strap"><%= item.getItemStrap() == null ? "" : item.getItemStrap() %></p>
<p class="date"><%= item.getItemStartDate() == null ? "" : dateFormat.format(item.getItemStartDate()) %></p>
<div class="body"><%= item.getItemBody() == null ? "" : item.getItemBody() %></div>
</div>
<% } %>
<% if (items.size() == 0) { %><p>There are no items.</p><% } %>
<p><a href="/">Home</a></p>
</body></html>
