<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="cl" uri="http://calnevik.net/tags/core" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ page import="net.calnevik.core.base.util.SystemMessageUtils" %>
<%
	// ?msg=... adds a system message; it shows on this page and is cleared on the next request
	if (request.getParameter("msg") != null) {
		SystemMessageUtils.addMessage(request, "msg", request.getParameter("msg"));
	}
%>
<html>
<head><title>calnevik-core example</title></head>
<body>
<h1>calnevik-core example</h1>
<p>xmlConfig: newsType 1 = <cl:xmlConfig configName="newsType" key="1" isMap="true" varName="newsTypes"/></p>
<p>urlConfig: <cl:urlConfig keyName="news.detail" paramString="id:3"/></p>
<cl:systemMessage contextName="messages"/>
<p>systemMessage: <c:out value="${messages.msg}"/></p>
<cl:executeSql key="news.list" varName="news" paramString="1" paramTypeString="int"/>
<ul>
<c:forEach items="${news}" var="row"><li>executeSql: ${row.id} <c:out value="${row.title}"/></li>
</c:forEach></ul>
<cl:clipsCache cacheId="notice" cacheTime="5"/>
</body>
</html>
