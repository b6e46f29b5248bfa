#!/usr/bin/env bash
# Runs the app under Robolectric, its host here: starts the replacement backend (stubs/server) and
# launches the manifest's launcher, or the activity class or https link given as the argument.
# Prints the texts on the screen and writes target/screen.png.
cd "$(dirname "$0")"
exec mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch="${1:-}"
