<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList, com.prilazo.asset.*, com.prilazo.asset.image.PostProcess, com.prilazo.user.UserDetails, com.prilazo.utils.*" %>
<%
  UserDetails signedIn = UserDetails.getUser(session);
  if (signedIn == null || !signedIn.isAdmin()) {
    request.getRequestDispatcher("/admin/error/nopermission.jsp").forward(request, response);
    return;
  }
  ArrayList types = new AssetType().getRows(null);
  ProcessResults results = null;
  if (request.getMethod().equals("POST")) {
    UploadUtils upload = new UploadUtils(config, request, response);
    results = AssetManager.processUpload(NumberUtils.parseInt(upload.getParameter("assetTypeId"), -1), upload,
      upload.getParameter("assetName"), "file", StringUtils.nullString(upload.getParameter("caption")),
      BooleanUtils.parseBoolean(upload.getParameter("processImage")));
  }
%>
<html><head><title>Upload assets</title></head>
<body>
<h1>Upload assets</h1>
<% for (int i = 0; results != null && i < results.assets.size(); i++) {
     Asset asset = (Asset) results.assets.get(i);
     if (asset == null) { %><p>A file could not be saved.</p><% continue; } %>
<div class="asset">
<p><img src="<%= AssetIcon.getSmallIconImageRef(asset.fileExtension) %>" alt="" />
Asset <%= asset.assetId %>: <a href="/assets/download.jsp?assetId=<%= asset.assetId %>"><%= asset.getFileBaseDir() %>/<%= asset.getFilePath() %></a>
(<%= asset.fileByteSize %> bytes<%= asset.assetWidth > 0 ? ", " + asset.assetWidth + " x " + asset.assetHeight : "" %>)</p>
<ul>
<% for (int p = 0; p < asset.postProcesses.size(); p++) {
     PostProcess process = (PostProcess) asset.postProcesses.get(p); %>
<li><%= process.processName %>: <%= asset.getImageBaseDir(process.processName) %>/<%= asset.getImagePath(process) %></li>
<% } %>
</ul>
<% if (results.getSaveLog(asset) != null) { %><p class="log"><%= results.getSaveLog(asset) %></p><% } %>
</div>
<% } %>
<form method="post" action="/admin/assets/upload.jsp" enctype="multipart/form-data">
<p>Type <select name="assetTypeId">
<% for (int i = 0; i < types.size(); i++) {
     AssetType type = (AssetType) types.get(i); %>
<option value="<%= type.assetTypeId %>"><%= type.assetTypeName %></option>
<% } %>
</select></p>
<p>Name <input type="text" name="assetName" /> (optional)</p>
<p>Caption <input type="text" name="caption" /></p>
<p>File <input type="file" name="file" /></p>
<p><label><input type="checkbox" name="processImage" value="true" checked="checked" /> process as images (a zip gives one asset a file)</label></p>
<p><input type="submit" value="Upload" /></p>
</form>
<p><a href="/admin/index.jsp">Admin home</a></p>
</body></html>
