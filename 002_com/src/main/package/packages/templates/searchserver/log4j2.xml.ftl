<?xml version="1.0" encoding="UTF-8"?>
<!-- Solr's logging settings of the search server (LOG4J_PROPS), rendered by its control app: solr.log in SOLR_LOGS_DIR. -->
<Configuration>
  <Appenders>
    <File name="file" fileName="${r"${sys:solr.log.dir}"}/solr.log">
      <PatternLayout pattern="%d{ISO8601} %-5p [%t] %c - %m%n"/>
    </File>
  </Appenders>
  <Loggers>
    <Root level="${config["searchserver.log.level"]!"INFO"}"><AppenderRef ref="file"/></Root>
  </Loggers>
</Configuration>
