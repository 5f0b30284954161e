# OpenSearch settings of the index and search server, rendered by its control app.
cluster.name: ${config["cluster.id"]!"node"}
network.host: 127.0.0.1
http.port: ${(config["worker0.indexandsearchserver.port"]!0)?c}
path.data: ${config["deploy.indexandsearchserver.data"]}
