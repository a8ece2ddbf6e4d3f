#!/usr/bin/env python3
"""Android build step for Maven (no Gradle, no SDK).

  android_prep.py libs <android-libs dir>
      unzips each AAR that maven-dependency-plugin copied to target/aar-files into target/aar/,
      puts its classes.jar (+ libs/*.jar) into target/classes (compile scope, listed in
      target/aar-main) or target/test-classes (test scope), and patches its res for Debian's aapt.
  android_prep.py app <app dir> <android-libs dir> <project root>
      one aapt run links src/main/res with the libraries' res into target/android/resources.apk
      and writes R.java for the app and every library package; then writes Robolectric's
      com/android/tools/test_config.properties. The app's own manifest is used as it is: it holds
      what the libraries' manifests would have merged in.
"""
import os, re, subprocess, sys, zipfile, xml.etree.ElementTree as ET

MODE, base = sys.argv[1], os.path.abspath(sys.argv[2])
T = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# android: attributes that the API-29 framework-res.apk does not know
NEW_ATTRS = 'lStar|fontVariationSettings|ttcIndex|fontProviderSystemFontFamily|dialogCornerRadius'


def patch_values(resdir):
    for root, _, files in os.walk(resdir):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding='utf-8').read()
            n = re.sub(r'<(item|attr)\s+name="android:(%s)"[^>]*?(/>|>.*?</\1>)' % NEW_ATTRS, '', s, flags=re.S)
            n = re.sub(r'\s+android:(%s)="[^"]*"' % NEW_ATTRS, '', n)
            # aapt (v1) knows <item type="id" name=".."/> but not the short <id name=".."/>
            n = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', n)
            n = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', n)
            if n != s:
                open(p, 'w', encoding='utf-8').write(n)


def libs():
    files, main_dir, aar = os.path.join(T, 'aar-files'), os.path.join(T, 'aar-main'), os.path.join(T, 'aar')
    main_names = {f[:-4] for f in os.listdir(main_dir)} if os.path.isdir(main_dir) else set()
    for name in sorted(f[:-4] for f in os.listdir(files) if f.endswith('.aar')):
        d = os.path.join(aar, name)
        if os.path.isdir(d):
            continue
        with zipfile.ZipFile(os.path.join(files, name + '.aar')) as z:
            z.extractall(d)
        dest = os.path.join(T, 'classes' if name in main_names else 'test-classes')
        libdir = os.path.join(d, 'libs')
        jars = [os.path.join(d, 'classes.jar')] + ([os.path.join(libdir, j) for j in sorted(os.listdir(libdir))] if os.path.isdir(libdir) else [])
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not (n.endswith('/') or n.upper() == 'META-INF/MANIFEST.MF' or n == 'module-info.class'):
                        z.extract(n, dest)
        if os.path.isdir(os.path.join(d, 'res')):
            patch_values(os.path.join(d, 'res'))


def app():
    aar, root = os.path.join(os.path.abspath(sys.argv[3]), 'target', 'aar'), os.path.abspath(sys.argv[4])
    out, gen = os.path.join(T, 'android'), os.path.join(T, 'generated-sources', 'r')
    assets = os.path.join(out, 'assets')
    for d in (out, gen, assets):
        os.makedirs(d, exist_ok=True)
    manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
    app_pkg = ET.parse(manifest).getroot().get('package')
    pkgs, resdirs = [], []
    for name in sorted(os.listdir(aar)):
        man, res = os.path.join(aar, name, 'AndroidManifest.xml'), os.path.join(aar, name, 'res')
        pkg = ET.parse(man).getroot().get('package') if os.path.exists(man) else None
        if pkg and pkg != app_pkg and pkg not in pkgs:
            pkgs.append(pkg)
        if os.path.isdir(res) and any(os.scandir(res)):
            resdirs.append(res)
    apk = os.path.join(out, 'resources.apk')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk, '-A', assets,
           '-S', os.path.join(root, 'src', 'main', 'res'), '--extra-packages', ':'.join(pkgs)]
    for r in resdirs:
        cmd += ['-S', r]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
                f'android_merged_assets={assets}\nandroid_custom_package={app_pkg}\n')


libs() if MODE == 'libs' else app()
