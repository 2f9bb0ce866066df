#!/usr/bin/env bash
# Build step (after aapt): gives one of the app's R packages its own short resource names. In that package's R,
# each field N takes the value of the field <prefix>_N of the same type (a file resource, whose name aapt wants in
# lower case, spells an upper-case name X as <prefix>_cap_x). The code of several areas uses the same obfuscated
# short names (R.layout.i, R.string.S) for different resources; in the one resource table they would collide.
# Usage: tools/area-r.sh <prefix> <package>
set -euo pipefail
cd "$(dirname "$0")/.."
prefix=$1 pkg=$2
f="target/generated-sources/r/${pkg//.//}/R.java"
# A short name that is a Java keyword (theme_default, theme_native: real names of the code) gets no field.
awk -v p="${prefix}_" -v kw='^(abstract|assert|boolean|break|byte|case|catch|char|class|const|continue|default|do|double|else|enum|extends|final|finally|float|for|goto|if|implements|import|instanceof|int|interface|long|native|new|package|private|protected|public|return|short|static|strictfp|super|switch|synchronized|this|throw|throws|transient|try|void|volatile|while)$' '
  function short(n) { n = substr(n, length(p) + 1); return n ~ /^cap_/ ? toupper(substr(n, 5)) : n }
  function field(s) { sub(/^ *public static final int /, "", s); sub(/=.*/, "", s); return s }
  function value(s) { sub(/^[^=]*=/, "", s); sub(/;.*/, "", s); return s }
  FNR == NR {
    if ($0 ~ /public static final class /) cls = $5
    else if ($0 ~ /^ *public static final int [A-Za-z0-9_]+=/ && index(field($0), p) == 1 && short(field($0)) !~ kw) val[cls, short(field($0))] = value($0)
    next
  }
  {
    if ($0 ~ /public static final class /) { cls = $5; delete seen }
    else if ($0 ~ /^ *public static final int [A-Za-z0-9_]+=/) {
      n = field($0)
      if ((cls, n) in val) { print "        public static final int " n "=" val[cls, n] ";"; seen[n] = 1; next }
    } else if ($0 ~ /^    }$/) {
      for (k in val) { split(k, a, SUBSEP); if (a[1] == cls && !(a[2] in seen)) print "        public static final int " a[2] "=" val[k] ";" }
    }
    print
  }
' "$f" "$f" > "$f.tmp"
mv "$f.tmp" "$f"
