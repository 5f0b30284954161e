<?xml version="1.0" encoding="UTF-8"?>
<!-- Tomcat's server settings for this web application, rendered by its control app; the control app writes
     the service's port into the connector's empty port attribute. -->
<Server port="-1" shutdown="SHUTDOWN">
  <Service name="Catalina">
    <Connector port="" address="127.0.0.1" protocol="HTTP/1.1" connectionTimeout="20000"/>
    <Engine name="Catalina" defaultHost="localhost">
      <Host name="localhost" appBase="webapps" unpackWARs="true" autoDeploy="false"/>
    </Engine>
  </Service>
</Server>
