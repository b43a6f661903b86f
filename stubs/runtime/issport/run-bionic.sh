#!/bin/sh
# Stand-in for the game (the emulator runtime is an engine and is not here). It prints the
# settings it was started with, then runs until killed or the app ends: frames are lines appended
# to the present path at about the FPS limit, a little PCM silence goes into the audio FIFO, frame generation
# stats are written while a multiplier of 2-4 is set, and each new pad state is logged.
PATH=/usr/bin:/bin:/system/bin; export PATH
here=$(cd "$(dirname "$0")" && pwd)
echo "[stand-in game] started with:"
env | grep -E '^(ISS_|TLG_|FXD_|FEXDROID_)' | sort
for state in performance.state framegen.state; do echo "[stand-in game] $state:"; cat "$here/$state" 2>/dev/null; done
[ -f "$ISS_GAME_DIR/eboot.bin" ] || { echo "[stand-in game] error: no eboot.bin in $ISS_GAME_DIR"; exit 1; }
present=${ISS_PRESENT_SOCKET:-$FEXDROID_PRESENT}; pad=${TLG_PAD_FILE:-$here/android-pad.state}
fps=$(sed -n 's/^fps_limit=//p' "$here/performance.state" 2>/dev/null); fps=${fps:-60}
multiplier=$(sed -n 's/^multiplier=//p' "$here/framegen.state" 2>/dev/null); frame=0; seen=; app=$PPID
# Like a game process on the device, it ends with the app.
while kill -0 "$app" 2>/dev/null; do
  # Ten rounds a second, each with a tenth of the second's frames.
  count=0; while [ $count -lt $(( (fps + 9) / 10 )) ]; do frame=$((frame + 1)); count=$((count + 1)); echo "frame $frame" >> "$present"; done
  [ -p "$here/audio.fifo" ] && dd if=/dev/zero of="$here/audio.fifo" bs=1920 count=1 oflag=nonblock 2>/dev/null
  case "$multiplier" in 2|3|4) printf 'source_fps=%s\npresented_fps=%s\nmultiplier=%s\n' "$fps" $((fps * multiplier)) "$multiplier" > "$here/framegen.stats";; esac
  if [ -f "$pad" ]; then now=$(cat "$pad"); [ "$now" != "$seen" ] && { echo "[stand-in game] pad: $(echo "$now" | tr '\n' ' ')"; seen=$now; }; fi
  sleep 0.1
done
