# Users of the broker's web console (none), rendered by the activemqserver control app.
