# Who may connect to the repository: the service account over the socket, the others by password on loopback.
local   all   all                  trust
host    all   all   127.0.0.1/32   ${(config["pgsql.trust_main_server"]!false)?then("trust", "scram-sha-256")}
host    all   all   ::1/128        ${(config["pgsql.trust_main_server"]!false)?then("trust", "scram-sha-256")}
