#!/usr/bin/env bash
# Run by Maven first: unpacks the libraries below into target/classes; aapt makes R and target/app.apk.
set -euo pipefail
t=target/deps p= s=
mkdir -p $t target/classes
while read g v as; do for a in $as; do
  y=aar; [[ $a == *:jar ]] && a=${a%:jar} y=jar
  [[ $g == *compose* ]] && a+=-android
  f=$t/$a-$v.$y d=$t/$a-$v
  [ -f $f ] || curl -sfo $f https://repo.maven.apache.org/maven2/${g//.//}/$a/$v/$a-$v.$y
  if [ $y = jar ]; then unzip -qo $f -d target/classes; continue; fi
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d target/classes; done
  p=$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -d $d/res ] && s="$s -S $d/res"
done; done <<'E'
androidx.activity 1.9.3 activity-compose activity
androidx.arch.core 2.2.0 core-common:jar core-runtime
androidx.collection 1.4.4 collection-jvm:jar
androidx.compose.animation 1.7.6 animation animation-core
androidx.compose.foundation 1.7.6 foundation foundation-layout
androidx.compose.material3 1.3.1 material3
androidx.compose.material 1.7.0 material-ripple
androidx.compose.runtime 1.7.6 runtime runtime-saveable
androidx.compose.ui 1.7.6 ui ui-geometry ui-graphics ui-text ui-unit ui-util ui-test ui-test-junit4
androidx.core 1.13.1 core
androidx.customview 1.0.0 customview-poolingcontainer
androidx.emoji2 1.3.0 emoji2
androidx.lifecycle 2.8.7 lifecycle-common-jvm:jar lifecycle-runtime-android lifecycle-viewmodel-android lifecycle-viewmodel-savedstate lifecycle-runtime-compose-android
androidx.savedstate 1.2.1 savedstate
androidx.tracing 1.1.0 tracing
org.jetbrains.kotlinx 1.7.3 kotlinx-coroutines-android:jar kotlinx-coroutines-core-jvm:jar kotlinx-coroutines-test-jvm:jar
androidx.test.espresso 3.5.0 espresso-core
androidx.test.espresso 3.7.0 espresso-idling-resource
androidx.test.ext 1.1.5 junit
androidx.test 1.5.0 core
androidx.test 1.8.0 monitor
org.hamcrest 1.3 hamcrest-library:jar
E
find $t -path '*/res/values*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $s -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${p#:} -J $t -F target/app.apk
javac -d target/classes $(find $t -name R.java)
