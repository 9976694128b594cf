// initialize: makes the resolved dependencies usable without the Android SDK.
// - every `aar` artifact is unpacked into target/aars/<name>/ and put on the class path as its classes.jar;
//   its res/ gets the aapt 1 fix-ups and is listed (target/aars/res-dirs.txt) with its package
//   (target/aars/packages.txt) for build/aapt.groovy;
// - android-all, test-parameter-injector and androidx.test:monitor are swapped for copies without
//   META-INF/*.kotlin_module (Kotlin 1.7 cannot read their newer metadata);
// - the Kotlin Android Extensions compiler plugin is rewritten from the shaded to the plain IntelliJ packages.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

File target = new File(project.build.directory)
File aars = new File(target, 'aars')
aars.mkdirs()

// Copies a zip entry by entry; `edit` may return new bytes, or null to drop the entry.
def rewriteZip = { File from, File to, Closure edit ->
    File tmp = new File(to.path + '.tmp')
    new ZipFile(from).withCloseable { zin ->
        new ZipOutputStream(tmp.newOutputStream()).withCloseable { zout ->
            zin.entries().each { ZipEntry e ->
                if (e.isDirectory()) return
                byte[] data = edit(e.name, zin.getInputStream(e).bytes)
                if (data == null) return
                zout.putNextEntry(new ZipEntry(e.name))
                zout.write(data)
                zout.closeEntry()
            }
        }
    }
    to.delete()
    tmp.renameTo(to)
}
def upToDate = { File out, File src -> out.exists() && out.lastModified() >= src.lastModified() }
def stripKotlinModules = { File from, File to ->
    if (!upToDate(to, from)) rewriteZip(from, to) { String n, byte[] b -> n ==~ /META-INF\/.*\.kotlin_module/ ? null : b }
}

def fixRes = { File res ->
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        String dir = f.parentFile.name, s = f.getText('UTF-8'), t = s
        if (dir.startsWith('layout')) t = t.replace('"@id/', '"@+id/')
        if (dir.startsWith('values')) {
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<attr\b[^>]*name="android:[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
        }
        if (t != s) f.setText(t, 'UTF-8')
    }
}

def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.extension = 'aar'
onClassPath.language = 'java'
onClassPath.addedToClasspath = true

def resDirs = []
def packages = new LinkedHashSet<String>()
project.artifacts.each { a ->
    File file = a.file
    if (file == null) return
    if (a.type == 'aar' || file.name.endsWith('.aar')) {
        File dir = new File(aars, "${a.groupId}-${a.artifactId}-${a.version}")
        File stamp = new File(dir, '.unpacked')
        if (!upToDate(stamp, file)) {
            dir.deleteDir()
            dir.mkdirs()
            new ZipFile(file).withCloseable { z ->
                z.entries().each { ZipEntry e ->
                    File out = new File(dir, e.name)
                    if (!out.canonicalPath.startsWith(dir.canonicalPath)) return
                    if (e.isDirectory()) { out.mkdirs(); return }
                    out.parentFile.mkdirs()
                    out.bytes = z.getInputStream(e).bytes
                }
            }
            File res = new File(dir, 'res')
            if (res.isDirectory()) fixRes(res)
            File classes = new File(dir, 'classes.jar')
            if (!classes.exists()) new ZipOutputStream(classes.newOutputStream()).close()
            if (a.artifactId == 'monitor') stripKotlinModules(classes, new File(dir, 'classes-stripped.jar'))
            stamp.text = file.path
        }
        File libs = new File(dir, 'libs')
        if (libs.isDirectory() && libs.list().any { it.endsWith('.jar') })
            log.warn("${a}: libs/*.jar inside the AAR are not on the class path")
        File res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length > 0) resDirs << res.path
        File manifest = new File(dir, 'AndroidManifest.xml')
        if (manifest.exists()) {
            def m = manifest.text =~ /package="([^"]+)"/
            if (m.find()) packages << m.group(1)
        }
        File classes = new File(dir, a.artifactId == 'monitor' ? 'classes-stripped.jar' : 'classes.jar')
        a.file = classes
        a.artifactHandler = onClassPath
    } else if (a.artifactId in ['android-all', 'test-parameter-injector']) {
        File stripped = new File(target, "stripped/${file.name}")
        stripped.parentFile.mkdirs()
        stripKotlinModules(file, stripped)
        a.file = stripped
    }
}
new File(aars, 'res-dirs.txt').text = resDirs.join('\n')
new File(aars, 'packages.txt').text = packages.join('\n')

// Kotlin Android Extensions against the unshaded compiler that kotlin-maven-plugin runs.
File kae = new File(target, 'kae/kotlin-android-extensions.jar')
File kaeOut = new File(target, 'kae/kotlin-android-extensions-remapped.jar')
if (!upToDate(kaeOut, kae)) {
    def unshade = new Remapper() {
        @Override String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    rewriteZip(kae, kaeOut) { String n, byte[] b ->
        if (!n.endsWith('.class')) return b
        ClassWriter w = new ClassWriter(0)
        new ClassReader(b).accept(new ClassRemapper(w, unshade), 0)
        w.toByteArray()
    }
}
log.info("aars: ${resDirs.size()} resource dirs, ${packages.size()} packages")
