// Build step for Android sources under Maven, run by gmavenplus in generate-sources:
// - unpacks every AAR dependency and puts its classes.jar (and libs/*.jar) on the class path;
// - runs Debian's aapt over src/main/res and every AAR's res, giving R.java for each package that
//   needs one and the resources .ap_ that Robolectric reads;
// - adds stubs/ and the generated R as source roots;
// - writes Robolectric's test_config.properties.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aars')
def genDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> z.getInputStream(e).withCloseable { os << it } }
        }
    }
}

def jars = []
def resDirs = []
def packages = ['net.solbeno.wallpaperboard', 'net.solbeno.bamboomodellib',
                'net.solbeno.bamboolivewallpaperlib', 'net.solbeno.bamboouilib']
def aars = project.artifacts.findAll { it.type == 'aar' }
aars.each { a ->
    def dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists() || dir.lastModified() < a.file.lastModified()) unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) jars << [a, classes]
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << [a, it] }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def pkg = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
    if (pkg.find()) packages << pkg.group(1)
}

// aapt: R.java for every package and the resources .ap_.
genDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['framework.res'],
           '-J', genDir.path, '-F', apk.path,
           '--extra-packages', packages.unique().join(':')]
def res = new File(base, 'src/main/res')
if (res.isDirectory()) cmd += ['-S', res.path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(new StringBuilder(), err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

// The classes of the AARs join the resolved artifacts, so every later step sees them.
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def added = jars.collect { a, File jar ->
    def art = new DefaultArtifact(a.groupId, a.artifactId + '-' + jar.name.replace('.jar', ''),
            a.version, a.scope, 'jar', null, handler)
    art.file = jar
    art
}
project.setResolvedArtifacts(new LinkedHashSet(project.artifacts + added))

// Source roots.
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addCompileSourceRoot(genDir.path)

// Robolectric reads the resources, manifest and assets named here.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${apk.path}
android_merged_assets=${assets.path}
android_custom_package=net.solbeno.wallpaperboard.nature
"""
