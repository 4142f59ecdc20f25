<%@ page contentType="text/html; charset=UTF-8" import="com.prilazo.newsletter.*, com.prilazo.user.UserDetails, com.prilazo.utils.*" %>
<%
  UserDetails signedIn = UserDetails.getUser(session);
  if (signedIn == null || !signedIn.isAdmin()) {
    request.getRequestDispatcher("/admin/error/nopermission.jsp").forward(request, response);
    return;
  }
  String siteUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
  int newsletterId = NumberUtils.parseInt(request.getParameter("newsletterId"), -1);
  if (newsletterId != -1) {
    Newsletter newsletter = Newsletter.load(newsletterId);
    session.setAttribute("newsletter.builder", newsletter == null ? null
      : new NewsletterBuilder(SiteUtils.getWebappRoot(), newsletter, "h", siteUrl, siteUrl, true));
    if (newsletter == null) { %>
<html><head><title>No such newsletter</title></head>
<body><p>There is no newsletter <%= newsletterId %>.</p><p><a href="/admin/index.jsp">Admin home</a></p></body></html>
<%    return;
    }
  }
  NewsletterBuilder builder = (NewsletterBuilder) session.getAttribute("newsletter.builder");
  if (builder == null) { %>
<html><head><title>Newsletters</title></head>
<body><form method="get" action="/admin/newsletters/edit.jsp"><p>Newsletter id <input type="text" name="newsletterId" /> <input type="submit" value="Edit" /></p></form>
<p><a href="/admin/index.jsp">Admin home</a></p></body></html>
<% return;
  }
  String action = StringUtils.nullString(request.getParameter("action"));
  String section = request.getParameter("section");
  int index = NumberUtils.parseInt(request.getParameter("index"), -1);
  if (action.equals("add")) {
    builder.addStory(section, NumberUtils.parseInt(request.getParameter("listItemId"), -1), request.getParameter("template"));
  } else if (action.equals("up")) {
    builder.reorderStory(section, index, -1);
  } else if (action.equals("down")) {
    builder.reorderStory(section, index, 1);
  } else if (action.equals("remove")) {
    builder.removeStory(section, NumberUtils.parseInt(request.getParameter("listItemId"), -1), index);
  } else if (action.equals("save")) {
    try {
      builder.newsletter.save();
      out.print("<p class=\"message\">Newsletter saved</p>");
    } catch (java.sql.SQLException e) {
      out.print("<p class=\"error\">The newsletter could not be saved.</p>");
    }
  }
%>
<%= builder.generate() %>
