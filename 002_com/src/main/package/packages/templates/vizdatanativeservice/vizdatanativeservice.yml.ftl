# Settings of the vizdatanativeservice engine, rendered by its control app into its config folder.
port: ${(config["worker0.vizdatanativeservice.port"]!0)?c}
coordinationservice.hosts: "${config["coordinationservice.hosts"]!""}"
