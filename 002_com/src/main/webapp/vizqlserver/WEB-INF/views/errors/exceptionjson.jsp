<%-- The viz server's error answer outside a view page: the exception controller's JSON (exceptionJSON). --%><%@ page contentType="application/json; charset=UTF-8" session="false" %>${exceptionJSON}
