# User name maps of the repository (none).
