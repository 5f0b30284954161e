<?xml version="1.0" encoding="UTF-8"?>
<!-- The message broker of the node, rendered by the activemqserver control app: OpenWire on loopback, messages
     kept in the service's data folder (ACTIVEMQ_DATA of its run script). -->
<beans xmlns="http://www.springframework.org/schema/beans"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd
       http://activemq.apache.org/schema/core http://activemq.apache.org/schema/core/activemq-core.xsd">
  <bean class="org.springframework.beans.factory.config.PropertyPlaceholderConfigurer"/>
  <broker xmlns="http://activemq.apache.org/schema/core" brokerName="localhost" useJmx="false"
          dataDirectory="${r"${activemq.data}"}">
    <persistenceAdapter>
      <kahaDB directory="${r"${activemq.data}"}/kahadb"/>
    </persistenceAdapter>
    <transportConnectors>
      <transportConnector name="openwire" uri="tcp://127.0.0.1:${config["worker0.activemqserver.openwire.port"]?c}"/>
    </transportConnectors>
  </broker>
</beans>
