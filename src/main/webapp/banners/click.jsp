<%@ page contentType="text/html; charset=UTF-8" import="java.sql.Connection, com.prilazo.extsite.banners.Banner, com.prilazo.utils.*" %>
<%
  Connection conn = DatabaseUtils.getDatabaseConnection();
  Banner banner = null;
  try {
    banner = Banner.getBanner(conn, NumberUtils.parseInt(request.getParameter("bannerId"), -1));
    if (banner != null) {
      banner.clickthrough(conn);
    }
  } finally {
    conn.close();
  }
  if (banner != null) {
    response.sendRedirect(banner.linkUrl);
    return;
  }
  response.setStatus(HttpServletResponse.SC_NOT_FOUND);
%>
<html><head><title>No such banner</title></head>
<body><p>There is no such banner.</p><p><a href="/">Home</a></p></body></html>
