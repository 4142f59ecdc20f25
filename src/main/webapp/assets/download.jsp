<%@ page trimDirectiveWhitespaces="true" import="com.prilazo.asset.Asset, com.prilazo.broker.FileServer, com.prilazo.utils.*" %><%
  Asset asset = new Asset(NumberUtils.parseInt(request.getParameter("assetId"), -1));
  if (asset.fileName == null) {
    response.sendError(HttpServletResponse.SC_NOT_FOUND);
    return;
  }
  String dirsep = PropertyFile.getDataDictionary().getString("dirsep");
  out.clear();
  FileServer.serveFile(SiteUtils.getWebappRoot() + asset.getFileBaseDir() + dirsep + asset.getFilesystemFilePath(), request, response, application);
%>
