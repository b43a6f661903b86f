#!/bin/sh
# Stand-in for the device's own programs that the app runs by path: /system/bin/sh and
# /system/bin/tar link to this machine's, and /system/bin/linker64 runs the program it is given
# with its arguments. Needs root; run before the tests and the start.
set -e
mkdir -p /system/bin
ln -sf "$(command -v sh)" /system/bin/sh
ln -sf "$(command -v tar)" /system/bin/tar
printf '#!/bin/sh\n# Stand-in for the device linker: runs the program it is given.\nexec "$@"\n' > /system/bin/linker64
chmod 755 /system/bin/linker64
