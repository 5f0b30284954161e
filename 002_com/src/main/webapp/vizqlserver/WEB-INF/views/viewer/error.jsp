<%-- The viz server's error page: the error's type and details from the exception controller's model. --%><%@ page contentType="text/html; charset=UTF-8" session="false" import="java.util.List,org.apache.commons.lang3.StringEscapeUtils" %><!DOCTYPE html>
<html><head><title>Error</title></head><body>
<h1>Error</h1>
<% Object type = request.getAttribute("errorType"); if (type != null) { %><p><%= StringEscapeUtils.escapeHtml4(type.toString()) %></p><% } %>
<% Object details = request.getAttribute("details"); if (details instanceof List) { for (Object detail : (List<?>) details) { %><p><%= StringEscapeUtils.escapeHtml4(String.valueOf(detail)) %></p>
<% } } %></body></html>
