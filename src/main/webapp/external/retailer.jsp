<%@ page contentType="text/html; charset=UTF-8" import="com.prilazo.extsite.external.exttracked.ExtTrackedRetailer" %>
<% ExtTrackedRetailer retailer = (ExtTrackedRetailer) request.getAttribute("externalItem"); %>
<div class="external">
<h2>Retailer: <%= retailer.getItemName() %> (<%= retailer.getItemStrap() %>)</h2>
<p><%= retailer.storecount %> stores</p>
</div>
