#!/bin/sh
# Starts the MIDlet in the MicroEmulator window. run/ (untracked) is the phone's home: the
# file-system root c:/ with other/temp/, and the RMS stores.
# CONTENT_URL=file:///c:/a.gz ./start.sh hands a content-handler request for that file to the MIDlet.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p "run/.microemulator/filesystem/c:/other/temp"
exec java -Duser.home="$PWD/run" ${CONTENT_URL:+-Dcontent.request.url=$CONTENT_URL} \
    -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --rms file --appclassloader system --impl org.microemu.cldc.file.FileSystem \
    --propertiesjad PowerGrasp.jad com.norvovik.powergrasp.PowerGrasp
