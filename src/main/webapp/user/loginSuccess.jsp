<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList, com.prilazo.user.UserDetails, com.prilazo.extsite.newsletter.NewsletterType" %>
<% UserDetails signedIn = UserDetails.getUser(session); %>
<html><head><title>Signed in</title></head>
<body>
<h1>Welcome</h1>
<%@ include file="/messages.jspf" %>
<% if (signedIn != null) { %>
<p>Signed in as <%= signedIn.userName %> (<%= signedIn.email %>)</p>
<h2>Newsletter subscriptions</h2>
<ul>
<% ArrayList newsletters = (ArrayList) signedIn.getAttribute("newsletters");
   for (int i = 0; newsletters != null && i < newsletters.size(); i++) {
     NewsletterType type = (NewsletterType) newsletters.get(i);
     if (type.newsletterFormat != null) { %>
<li><%= type.newsletterTypeName %>: <%= type.newsletterFormat %></li>
<% } } %>
</ul>
<p><a href="/userDetails?mode=edit&amp;userId=<%= signedIn.userId %>">Change my details</a></p>
<% } %>
<p><a href="/">Home</a></p>
</body></html>
