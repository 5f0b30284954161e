# Settings of the data engine (hyper.exe_path; the engine stand-in here), rendered by its control app, which writes
# each instance its own copy, hyper_standalone<instance>.yml: the port that its control app registered for it.
port: ${config["worker0.hyper.port"]?c}
coordinationservice.hosts: "${config["coordinationservice.hosts"]!""}"
