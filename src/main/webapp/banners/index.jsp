<%@ page contentType="text/html; charset=UTF-8" import="java.sql.Connection, java.util.ArrayList, com.prilazo.extsite.banners.*, com.prilazo.utils.*" %>
<% int bannerTypeId = NumberUtils.parseInt(request.getParameter("bannerTypeId"), 1); %>
<html><head><title>Banners</title></head>
<body>
<h1>Banners</h1>
<%
  Connection conn = DatabaseUtils.getDatabaseConnection();
  try {
    ArrayList banners = Banner.getLiveBanners(conn, bannerTypeId);
    for (int i = 0; i < banners.size(); i++) {
      Banner banner = (Banner) banners.get(i);
      banner.display(conn); %>
<div class="banner"><%= banner.getHtml() %></div>
<%  }
    if (banners.size() == 0) { %><p>No banners are live.</p><% }
  } finally {
    conn.close();
  } %>
<p><a href="/">Home</a></p>
</body></html>
