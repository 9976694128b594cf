// generate-sources: links the app's resources and the AARs' (listed by build/aar.groovy) with aapt 1 into
// target/resources.ap_ and writes the R classes to target/generated-sources/r:
// com.dorronor.waimai.R (its inner classes made non-final), com.dida.user.R and com.umeng.R with the same ids,
// and for each library package a small R whose inner classes extend the app R's.
File base = project.basedir
File target = new File(project.build.directory)
File gen = new File(target, 'generated-sources/r')
String appPackage = project.properties['app.package']
List<String> extra = ['com.dida.user', 'com.umeng']

gen.deleteDir()
gen.mkdirs()
List<String> cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
                    '-M', new File(base, 'src/main/AndroidManifest.xml').path,
                    '-S', new File(base, 'src/main/res').path]
new File(target, 'aars/res-dirs.txt').readLines().findAll { it }.each { cmd += ['-S', it] }
File assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk',
        '-J', gen.path, '--extra-packages', extra.join(':'),
        '-F', new File(target, 'resources.ap_').path]
Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
String out = p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + out)
if (out.trim()) log.info(out.trim())

File appR = new File(gen, appPackage.replace('.', '/') + '/R.java')
String r = appR.getText('UTF-8').replace('public static final class ', 'public static class ')
appR.setText(r, 'UTF-8')
List<String> types = (r =~ /public static class (\w+)/).collect { it[1] }
new File(target, 'aars/packages.txt').readLines().findAll { it && it != appPackage && !(it in extra) }.each { pkg ->
    File f = new File(gen, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.setText("package ${pkg};\n\npublic final class R {\n" +
            types.collect { "    public static final class ${it} extends ${appPackage}.R.${it} {}\n" }.join('') +
            "}\n", 'UTF-8')
}
