#!/bin/sh
# Stand-in for the glibc game start: the same stand-in game as run-bionic.sh.
PATH=/usr/bin:/bin:/system/bin; export PATH
exec /system/bin/sh "$(dirname "$0")/run-bionic.sh"
