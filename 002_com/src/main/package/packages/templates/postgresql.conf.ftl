# Settings of the repository's PostgreSQL, rendered by the pgsql control app into its config folder
# (postgres -D <config folder>); config["key"] is a key of the service's workgroup.yml. A temporary database of the
# database maintenance service (TemporaryDatabaseInstance) has its data under its own service.data.dir and listens
# on its TCP port only (a socket in a folder that deep may pass the 107 bytes a socket's path may have).
<#assign data_dir = (config["service.data.dir"]??)?then(config["service.data.dir"] + "/data", config["pgsql.data.dir"])>
data_directory = '${data_dir}'
listen_addresses = 'localhost'
port = ${config["pgsql0.port"]?c}
unix_socket_directories = '${(config["service.data.dir"]??)?then("", data_dir)}'
max_connections = 100
