<%@ page contentType="text/html; charset=UTF-8" import="java.text.SimpleDateFormat, com.prilazo.extsite.external.extpressint.ExtPressIntNews" %>
<% ExtPressIntNews news = (ExtPressIntNews) request.getAttribute("externalItem"); %>
<div class="external">
<h2>News: <%= news.getItemName() %></h2>
<p><%= news.getItemStartDate() == null ? "" : new SimpleDateFormat("dd MMM yyyy").format(news.getItemStartDate()) %></p>
<p><%= news.getItemStrap() == null ? "" : news.getItemStrap() %></p>
<div><%= news.getItemBody() == null ? "" : news.getItemBody() %></div>
</div>
