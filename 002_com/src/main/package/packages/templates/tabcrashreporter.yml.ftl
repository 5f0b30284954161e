# Settings of the crash reporter of the cluster controller, rendered by its control app.
enabled: ${(config["servercrashupload.enabled"]!false)?c}
