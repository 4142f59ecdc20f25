<%@ page contentType="text/html; charset=UTF-8" import="java.text.SimpleDateFormat, java.util.ArrayList, com.prilazo.asset.AssetIcon, com.prilazo.asset.image.PostProcess, com.prilazo.extsite.lists.*, com.prilazo.user.UserDetails, com.prilazo.utils.NumberUtils" %>
<%
  ListItem item = ListItem.getListItem(NumberUtils.parseInt(request.getParameter("listItemId"), -1));
  ListType type = item == null ? null : item.getListType();
  if (type != null && !type.isVisibleTo(UserDetails.getUser(session))) {
    request.getRequestDispatcher("/error/nopermission.jsp").forward(request, response);
    return;
  }
  SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
%>
<html><head><title><%= item == null ? "No such item" : item.title %></title></head>
<body>
<% if (item == null) { %>
<p>There is no such item.</p>
<% } else { %>
<h1><%= item.title %></h1>
<p class="standfirst"><%= item.standfirst == null ? "" : item.standfirst %></p>
<div class="body"><%= item.body == null ? "" : item.body %></div>
<p><%= type.dateLabel %>: <%= item.fromDate == null ? "" : dateFormat.format(item.fromDate) %> to <%= item.toDate == null ? "" : dateFormat.format(item.toDate) %></p>
<% for (int i = 0; item.hasExtraFields && i < item.extraFieldLabels.size(); i++) { %>
<p><%= item.extraFieldLabels.get(i) %>: <%= item.extraFieldValues.get(i) == null ? "" : item.extraFieldValues.get(i) %></p>
<% } %>
<% ArrayList files = item.getListItemFiles();
   for (int i = 0; i < files.size(); i++) {
     ListItemFile file = (ListItemFile) files.get(i);
     if (file.fileType == ListItemFile.FILE_TYPE_INLINE && file.asset.postProcesses.size() > 0) { %>
<p><img src="<%= file.getImagePath(((PostProcess) file.asset.postProcesses.get(0)).processName) %>" alt="<%= file.title %>" /></p>
<%   } else { %>
<p><img src="<%= AssetIcon.getSmallIconImageRef(file.asset.fileExtension) %>" alt="" /> <a href="<%= file.getFilePath() %>"><%= file.title %></a></p>
<%   }
   } %>
<% if (item.externalItem != null) {
     request.setAttribute("externalItem", item.externalItem); %>
<jsp:include page="<%= item.externalItem.getLayoutJsp() %>" />
<% } %>
<p><a href="/lists/list.jsp?handle=<%= type.listHandle %>"><%= type.listName %></a></p>
<% } %>
</body></html>
