<%@ page contentType="text/html; charset=UTF-8" import="com.prilazo.extsite.external.extpressint.ExtPressIntSku" %>
<% ExtPressIntSku sku = (ExtPressIntSku) request.getAttribute("externalItem"); %>
<div class="external">
<h2>Product: <%= sku.getItemName() %></h2>
<p><%= sku.getItemStrap() == null ? "" : sku.getItemStrap() %></p>
<p>Publisher: <%= sku.getEntityValues(1, ", ", "unknown") %></p>
<p>Genre: <%= sku.getEntityValues(2, ", ", "unknown") %></p>
<div><%= sku.getItemBody() == null ? "" : sku.getItemBody() %></div>
<% for (int i = 0; sku.assets != null && i < sku.assets.size(); i++) { %><p>Asset: <%= sku.assets.get(i) %></p><% } %>
</div>
