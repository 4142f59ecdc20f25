<%@ page contentType="text/html; charset=UTF-8" import="java.sql.Connection, java.text.SimpleDateFormat, java.util.*, com.prilazo.extsite.banners.*, com.prilazo.extsite.banners.sql.BannerSql, com.prilazo.user.UserDetails, com.prilazo.utils.*" %>
<%
  UserDetails signedIn = UserDetails.getUser(session);
  if (signedIn == null || !signedIn.isAdmin()) {
    request.getRequestDispatcher("/admin/error/nopermission.jsp").forward(request, response);
    return;
  }
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  String mode = StringUtils.nullString(request.getParameter("mode"));
  int bannerId = NumberUtils.parseInt(request.getParameter("bannerId"), -1);
  Connection conn = DatabaseUtils.getDatabaseConnection();
  try {
    Banner edit = null;
    if (bannerId != -1) {
      ArrayList found = BannerSql.getBanner(conn, bannerId);
      edit = found.size() == 1 ? (Banner) found.get(0) : null;
    }
    if (mode.equals("save")) {
      String remove = StringUtils.nullString(request.getParameter("dateRemove")).trim();
      Banner banner = new Banner(bannerId, NumberUtils.parseInt(request.getParameter("bannerTypeId"), -1), request.getParameter("bannerName"),
        request.getParameter("linkUrl"), edit == null ? 0 : edit.displayed, edit == null ? 0 : edit.clicked,
        NumberUtils.parseInt(request.getParameter("assetId"), -1), dateFormat.parse(request.getParameter("dateLive")),
        remove.equals("") ? null : dateFormat.parse(remove));
      banner.save(conn);
      request.setAttribute("message", "Banner " + banner.bannerId + " saved");
      edit = null;
    } else if (mode.equals("delete")) {
      Banner.delete(conn, bannerId);
      request.setAttribute("message", "Banner " + bannerId + " deleted");
      edit = null;
    }
    ArrayList types = BannerType.getBannerTypes(conn);
    ArrayList banners = BannerSql.getAllBanners(conn);
%>
<html><head><title>Banners</title></head>
<body>
<h1>Banners</h1>
<%@ include file="/messages.jspf" %>
<table border="1">
<tr><th>Id</th><th>Type</th><th>Name</th><th>Link</th><th>Asset</th><th>Live</th><th>Removed</th><th>Shown</th><th>Clicked</th><th></th><th></th></tr>
<% for (int i = 0; i < banners.size(); i++) {
     Banner banner = (Banner) banners.get(i); %>
<tr><td><%= banner.bannerId %></td><td><%= banner.bannerType.bannerTypeName %></td><td><%= banner.bannerName %></td><td><%= banner.linkUrl %></td>
<td><%= banner.assetId %></td><td><%= banner.dateLive == null ? "" : dateFormat.format(banner.dateLive) %></td>
<td><%= banner.dateRemove == null ? "" : dateFormat.format(banner.dateRemove) %></td><td><%= banner.displayed %></td><td><%= banner.clicked %></td>
<td><a href="/admin/banners/index.jsp?bannerId=<%= banner.bannerId %>">edit</a></td>
<td><a href="/admin/banners/index.jsp?mode=delete&amp;bannerId=<%= banner.bannerId %>">delete</a></td></tr>
<% } %>
</table>
<h2><%= edit == null ? "New banner" : "Banner " + edit.bannerId %></h2>
<form method="post" action="/admin/banners/index.jsp">
<input type="hidden" name="mode" value="save" />
<input type="hidden" name="bannerId" value="<%= edit == null ? -1 : edit.bannerId %>" />
<p>Type <select name="bannerTypeId">
<% for (int i = 0; i < types.size(); i++) {
     BannerType type = (BannerType) types.get(i); %>
<option value="<%= type.bannerTypeId %>" <%= edit != null && edit.bannerTypeId == type.bannerTypeId ? "selected" : "" %>><%= type.bannerTypeName %></option>
<% } %>
</select></p>
<p>Name <input type="text" name="bannerName" value="<%= edit == null ? "" : edit.bannerName %>" /></p>
<p>Link <input type="text" name="linkUrl" value="<%= edit == null ? "" : edit.linkUrl %>" /></p>
<p>Asset id <input type="text" name="assetId" value="<%= edit == null ? "" : String.valueOf(edit.assetId) %>" /> (<a href="/admin/assets/upload.jsp">upload an image</a> as a Banners asset)</p>
<p>Live from <input type="text" name="dateLive" value="<%= edit == null || edit.dateLive == null ? dateFormat.format(new Date()) : dateFormat.format(edit.dateLive) %>" /> (yyyy-mm-dd)</p>
<p>Removed from <input type="text" name="dateRemove" value="<%= edit == null || edit.dateRemove == null ? "" : dateFormat.format(edit.dateRemove) %>" /> (yyyy-mm-dd, empty to keep it)</p>
<p><input type="submit" value="Save" /></p>
</form>
<p><a href="/admin/index.jsp">Admin home</a></p>
</body></html>
<% } finally {
    conn.close();
  } %>
