<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>calnevik-core example: admin</title></head>
<body><h1>Admin</h1><p>Only users with user_admin 1 or 2 reach this page.</p></body>
</html>
