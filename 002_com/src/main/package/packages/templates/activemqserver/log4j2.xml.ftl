<?xml version="1.0" encoding="UTF-8"?>
<!-- Logging of the broker, rendered by the activemqserver control app. -->
<Configuration>
  <Appenders><Console name="console"><PatternLayout pattern="%d %-5p %c - %m%n"/></Console></Appenders>
  <Loggers><Root level="INFO"><AppenderRef ref="console"/></Root></Loggers>
</Configuration>
