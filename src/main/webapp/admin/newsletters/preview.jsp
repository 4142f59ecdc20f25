<%@ page trimDirectiveWhitespaces="true" import="com.prilazo.newsletter.*, com.prilazo.user.UserDetails, com.prilazo.utils.SiteUtils" %><%
  UserDetails signedIn = UserDetails.getUser(session);
  NewsletterBuilder builder = (NewsletterBuilder) session.getAttribute("newsletter.builder");
  if (signedIn == null || !signedIn.isAdmin() || builder == null) {
    request.getRequestDispatcher("/admin/error/nopermission.jsp").forward(request, response);
    return;
  }
  String format = "t".equals(request.getParameter("format")) ? "t" : "h";
  response.setContentType(format.equals("h") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
  out.print(new NewsletterBuilder(SiteUtils.getWebappRoot(), builder.newsletter, format, builder.buildUrl, builder.siteUrl, false).generate());
%>
