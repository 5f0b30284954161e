<?xml version="1.0" encoding="UTF-8"?>
<!-- The users of Tomcat's own realm in the microservice container (none), rendered by its control app. -->
<tomcat-users xmlns="http://tomcat.apache.org/xml" version="1.0"/>
