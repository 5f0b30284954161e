# The broker's credentials, rendered by the activemqserver control app.
activemq.username=${config["activemqserver.username"]!"activemq"}
activemq.password=${config["activemqserver.password"]!""}
