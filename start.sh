#!/usr/bin/env bash
# Starts the program: the stand-in API server and the launcher activity, Login, under Robolectric.
# Each screen is printed; commands come from standard input (see start/.../Start.java).
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.solrato.juegodelosdetectives.Start
