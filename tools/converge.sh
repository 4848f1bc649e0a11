#!/bin/bash
# Remakes not-building.txt: keeps its head (the second copies of classes that stand twice), then compiles,
# adds every file with an error to the list and compiles again, until the build passes. kapt, Kotlin and javac
# report in turn, so it takes several rounds. Needs a filled local repository (it runs Maven offline).
cd "$(dirname "$0")/.."
head=$(mktemp); log=$(mktemp); failing=$(mktemp)
awk '/^# Files that do not compile yet/{print; exit} {print}' not-building.txt > "$head"
cp "$head" not-building.txt
for round in $(seq 1 40); do
  mvn -B -o -q compile > "$log" 2>&1 && { echo "builds after $round rounds"; exit 0; }
  grep -oE "^\[ERROR\] (/[^:]*)?/target/src-main/[^:]*\.(kt|java)" "$log" | sed -E 's#.*/target/src-main/##' | sort -u > "$failing"
  echo "round $round: $(wc -l < "$failing") failing files"
  if [ ! -s "$failing" ]; then grep ERROR "$log" | head -30; exit 1; fi
  { cat "$head"; { sed '1,/^# Files that do not compile yet/d' not-building.txt; cat "$failing"; } | grep -v '^$' | sort -u; } > "$log.nb"
  cp "$log.nb" not-building.txt
done
exit 1
