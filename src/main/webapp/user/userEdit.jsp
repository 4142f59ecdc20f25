<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList, com.prilazo.common.MetaData, com.prilazo.user.*, com.prilazo.utils.MetaObjectUtils, com.prilazo.extsite.newsletter.NewsletterType" %>
<%
  UserDetails signedIn = UserDetails.getUser(session);
  UserDetails editUser = (UserDetails) request.getAttribute("editUser");
  ArrayList newsletters = (editUser != null && editUser.getAttribute("newsletters") != null)
      ? (ArrayList) editUser.getAttribute("newsletters") : NewsletterType.getNewsletterTypes();
%>
<html><head><title><%= editUser == null ? "Register" : "Details of " + editUser.userName %></title></head>
<body>
<h1><%= editUser == null ? "Register" : "Details of " + editUser.userName %></h1>
<%@ include file="/messages.jspf" %>
<form method="post" action="/userDetails">
<input type="hidden" name="mode" value="save" />
<input type="hidden" name="userId" value="<%= editUser == null ? -1 : editUser.userId %>" />
<input type="hidden" name="metaObjectId" value="<%= editUser == null ? -1 : editUser.metaObjectId %>" />
<p>User name <input type="text" name="username" value="<%= editUser == null ? "" : editUser.userName %>" /></p>
<p>Email <input type="text" name="email" value="<%= editUser == null || editUser.email == null ? "" : editUser.email %>" /></p>
<p>Password <input type="password" name="password" /></p>
<p>Password again <input type="password" name="password2" /></p>
<% ArrayList metaTypes = MetaObjectUtils.getMetaTypes(UserDetails.TYPE_HANDLE);
   for (int i = 0; i < metaTypes.size(); i++) {
     MetaData metaType = (MetaData) metaTypes.get(i);
     MetaData meta = editUser == null ? null : editUser.getMeta(metaType.metaTypeName);
     if (meta == null && editUser != null) meta = editUser.getMeta(String.valueOf(metaType.metaTypeId)); %>
<p><%= metaType.metaTypeName %> <input type="text" name="meta_<%= metaType.metaTypeId %>" value="<%= meta == null || meta.metaValues[0] == null ? "" : meta.metaValues[0] %>" /></p>
<% } %>
<h2>Newsletters</h2>
<% for (int i = 0; i < newsletters.size(); i++) {
     NewsletterType type = (NewsletterType) newsletters.get(i);
     String format = type.newsletterFormat == null ? "" : type.newsletterFormat; %>
<p><%= type.newsletterTypeName %>
<select name="newsletter_<%= type.newsletterTypeId %>">
<option value="" <%= format.equals("") ? "selected" : "" %>>None</option>
<option value="h" <%= format.equals("h") ? "selected" : "" %>>HTML</option>
<option value="t" <%= format.equals("t") ? "selected" : "" %>>Text</option>
</select></p>
<% } %>
<% for (int i = 0; editUser != null && editUser.userId != -1 && (signedIn == null || !signedIn.isAdmin()) && i < editUser.userGroups.size(); i++) { %>
<input type="hidden" name="groupHandles" value="<%= ((UserGroup) editUser.userGroups.get(i)).handle %>" />
<% } %>
<% ArrayList groups = (ArrayList) request.getAttribute("userGroups");
   if (signedIn != null && signedIn.isAdmin() && groups != null) { %>
<p>Groups <select name="groupHandles" multiple="multiple">
<% for (int i = 0; i < groups.size(); i++) {
     UserGroup group = (UserGroup) groups.get(i); %>
<option value="<%= group.handle %>" <%= editUser != null && editUser.isMemberOf(group.handle) ? "selected" : "" %>><%= group.name %></option>
<% } %>
</select></p>
<% } %>
<p><input type="submit" value="Save" /></p>
</form>
<p><a href="/">Home</a></p>
</body></html>
