<%@ include file="/user/userEdit.jsp" %>
