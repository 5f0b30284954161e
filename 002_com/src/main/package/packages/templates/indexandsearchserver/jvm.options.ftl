# JVM options of OpenSearch, rendered by the index and search server's control app.
-Xms256m
-Xmx256m
