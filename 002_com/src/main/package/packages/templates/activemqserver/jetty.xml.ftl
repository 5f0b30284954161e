<?xml version="1.0" encoding="UTF-8"?>
<!-- The broker's web console, rendered by the activemqserver control app; activemq.xml does not start it. -->
<beans xmlns="http://www.springframework.org/schema/beans"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd">
</beans>
