#!/bin/bash
# Unzips each AAR copied by Maven into its own folder, and its classes.jar (and libs/*.jar) into the class output,
# which both the compile and the test class paths hold.
set -e
src="$1"; dest="$2"; classes="$3"
for aar in "$src"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$dest/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # Debian's aapt predates two forms newer AARs use in values: <id name=".."/>, and a format
        # given again on a platform attribute. Write them in the older form it reads.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
            # It also wants an id declared before a layout points at it.
            find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$classes" 2>/dev/null
    done
done
exit 0
