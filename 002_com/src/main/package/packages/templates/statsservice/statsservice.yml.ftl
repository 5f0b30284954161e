# Settings of the statsservice engine, rendered by its control app into its config folder.
port: ${(config["worker0.statsservice.port"]!0)?c}
coordinationservice.hosts: "${config["coordinationservice.hosts"]!""}"
