<?xml version="1.0" encoding="UTF-8"?>
<!-- Solr's node settings of the search server (SOLR_HOME/solr.xml), rendered by its control app: the cores are the
     folders of SOLR_HOME that hold a core.properties; the Solr extensions folder is the shared library folder. -->
<solr>
  <str name="sharedLib">tab-solr-extensions</str>
</solr>
