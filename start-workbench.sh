#!/bin/bash
# Starts the Eclipse IDE workbench holding the project's plug-ins, on the current DISPLAY.
# Usage: bash start-workbench.sh WORKSPACE_FOLDER   (build first: see README.md)
set -e
workspace=${1:?usage: start-workbench.sh WORKSPACE_FOLDER}
here=$(cd "$(dirname "$0")" && pwd)
arch=$(uname -m)
[ "$arch" = arm64 ] && arch=aarch64
install=$here/product/target/products/com.ibm.repository.workbench/linux/gtk/$arch/workbench
launcher=$(ls "$install"/plugins/org.eclipse.equinox.launcher_*.jar)
exec java -Dram.store.root="${RAM_STORE_ROOT:-$HOME/.ram-store}" -jar "$launcher" -data "$workspace" -consolelog
