# Settings of the minerva engine, rendered by its control app into its config folder.
port: ${(config["worker0.minerva.port"]!0)?c}
coordinationservice.hosts: "${config["coordinationservice.hosts"]!""}"
