#!/bin/sh
# Stand-in for the licensing vendor's service installer (install_fnp.sh SERVICE_BINARY), run by the
# licence service's install through sudo. The vendor's licensing service can't be had: nothing is
# installed, and the licence service of this node refuses every licence.
echo "The licensing vendor's service is not installed: licensing is not available on this node"
