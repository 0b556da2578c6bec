#!/usr/bin/env python3
"""Build step for the Android side of the Maven build (run by `mvn initialize`).

Maven puts no AAR on a class path, so this merges every AAR's classes.jar into
target/aar/classes.jar, unpacks each AAR's resources (preprocessed so that Debian's
aapt v1 reads them), makes R for the app and each library package with aapt, and the
resource APK that Robolectric reads (named in com/android/tools/test_config.properties).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
out = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
LSTAR = 0x01010647  # android.R.attr.lStar
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def preprocess(text, layout, macros):
    text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<item type="id" (name="[^"]*")\s*/>', r'<item type="id" \1/>', text)
    text = re.sub(r"<macro [^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r"<attr \1", text)
    text = re.sub(r'<item name="android:lStar">[^<]*</item>', "", text)
    text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'<dimen name="m3_fab_corner_size">([^<]*)</dimen>',
                  r'<item type="dimen" format="fraction" name="m3_fab_corner_size">\1</item>', text)
    if layout:
        text = text.replace('"@id/', '"@+id/')

    def dedupe(m):
        seen, body = set(), []
        for attr in re.findall(r"<attr\b[^>]*/>|<attr\b[^>]*[^/]>.*?</attr>", m.group(2), flags=re.S):
            name = re.search(r'name="([^"]*)"', attr).group(1)
            if name not in seen:
                seen.add(name)
                body.append(attr)
        return m.group(1) + "\n".join(body) + m.group(3)
    return re.sub(r"(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", dedupe, text, flags=re.S)


def add_lstar(path):
    """aapt v1 knows no android:lStar (API 31), so it was dropped from ColorStateListItem; put its id back in
    R, where androidx.core reads ColorStateListItem_android_lStar."""
    with open(path) as f:
        text = f.read()
    m = re.search(r"(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f)(, )", text)
    if not m:
        return
    text = text[:m.end(1)] + ", 0x%08x" % LSTAR + text[m.end(1):]
    text = re.sub(r"(int ColorStateListItem_(?:alpha|lStar) = )(\d+);", lambda f: f.group(1) + str(int(f.group(2)) + 1) + ";", text)
    text = text.replace("public static final int ColorStateListItem_alpha",
                        "public static final int ColorStateListItem_android_lStar = 2;\n        public static final int ColorStateListItem_alpha")
    with open(path, "w") as f:
        f.write(text)


def main():
    shutil.rmtree(out, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages, res_dirs, seen = [], [], set()
    os.makedirs(out)
    with zipfile.ZipFile(os.path.join(out, "classes.jar.tmp"), "w") as merged:
        for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
            name = os.path.basename(aar)[:-4]
            with zipfile.ZipFile(aar) as z:
                names = z.namelist()
                if "classes.jar" in names:
                    with zipfile.ZipFile(z.open("classes.jar")) as classes:
                        for entry in classes.namelist():
                            if entry not in seen and not entry.endswith("/"):
                                seen.add(entry)
                                merged.writestr(entry, classes.read(entry))
                manifest = z.read("AndroidManifest.xml").decode()
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
                res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
                macros = {}
                for n in res:
                    if n.startswith("res/values/"):
                        for key, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode()):
                            macros[key] = value
                for n in res:
                    folder = n.split("/")[1]
                    if any(int(v) >= 30 for v in re.findall(r"-v(\d+)", folder)):
                        continue
                    dest = os.path.join(out, "res", name, n)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    data = z.read(n)
                    if n.endswith(".xml"):
                        data = preprocess(data.decode(), folder.startswith("layout"), macros).encode()
                    with open(dest, "wb") as f:
                        f.write(data)
                if res:
                    res_dirs.append(os.path.join(out, "res", name, "res"))
    os.rename(os.path.join(out, "classes.jar.tmp"), os.path.join(out, "classes.jar"))
    packages = sorted(set(packages) - {"com.renvivik.screachtv"})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen,
           "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(root, "stubs", "res"), "-S", os.path.join(root, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-F", os.path.join(out, "resources.apk"), "--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    for path in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        add_lstar(path)
    config = os.path.join(out, "test-config", "com", "android", "tools")
    os.makedirs(config)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.renvivik.screachtv\n"
                % (os.path.join(out, "resources.apk"), os.path.join(root, "src", "main", "AndroidManifest.xml")))


if __name__ == "__main__":
    sys.exit(main())
