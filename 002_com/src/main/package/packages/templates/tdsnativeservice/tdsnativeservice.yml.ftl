# Settings of the tdsnativeservice engine, rendered by its control app into its config folder.
port: ${(config["worker0.tdsnativeservice.port"]!0)?c}
coordinationservice.hosts: "${config["coordinationservice.hosts"]!""}"
