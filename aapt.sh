#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs Maven resolved (target/aars.txt) into target/classes,
# jetifies betterpickers (built against android.support), and runs Debian's aapt once over the app's and
# the libraries' resources. It writes R for the app and every library package and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=() assets=(-A src/main/assets) packages=()
for aar in $(tr ':' ' ' < target/aars.txt); do
    dir="$out/$(basename "$aar" .aar)"
    if [[ "$aar" == *betterpickers* ]]; then
        cat > target/Jetify.java <<'EOF'
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
EOF
        java -cp "$(cat target/jars.txt)" target/Jetify.java "$aar" "$dir.aar"
        aar="$dir.aar"
    fi
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 reads neither <id name=.../>, nor format= on android: attrs, nor "@id/" before the id is made.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*"\s+(name="android:)/<attr \1/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' \
            -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/g' \
            -e 's/android\.support\.v7\.widget\.SwitchCompat/androidx.appcompat.widget.SwitchCompat/g' {} +
        res+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_
