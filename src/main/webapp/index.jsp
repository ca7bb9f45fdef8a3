<%@ page contentType="text/html;charset=UTF-8" import="com.adventnet.authentication.util.AuthUtil" %>
<%@ taglib uri="/WEB-INF/ads.tld" prefix="ads" %>
<html><head><title>ADSuite</title></head><body>
<ads:sslTool resourceBundle="ads_resources" backFunction="history.back"/>
<ads:layout userId="<%= AuthUtil.getUserCredential().getUserId() %>" layoutName="dashboard"/>
</body></html>
