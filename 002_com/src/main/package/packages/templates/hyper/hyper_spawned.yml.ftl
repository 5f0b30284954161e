# Settings of the data engine that site import/export spawns, rendered by its control app.
coordinationservice.hosts: "${config["coordinationservice.hosts"]!""}"
