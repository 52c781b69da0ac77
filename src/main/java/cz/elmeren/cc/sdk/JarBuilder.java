package cz.elmeren.cc.sdk;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A JAR file builder with the ability to add classes from this program's own JAR.
 */
public class JarBuilder implements Closeable {
    
    /**
     * The manifest is written only in close(), so changes made through getManifest before then are
     * included.
     */
    private final Manifest mf = new Manifest();
    private final ZipOutputStream out;
    private FileSystem myFS;
    
    public JarBuilder(OutputStream out) {
        this.out = new ZipOutputStream(out);
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        try {
            // The resource URI looks like "jar:file:/…/app.jar!/cz/…/". Cutting it at '!' leaves
            // the JAR URI, which is opened as a ZIP file system. This works only when running from
            // a JAR; without a '!', substring throws.
            String srcPath = getClass().getResource("").toURI().toString();
            srcPath = srcPath.substring(0, srcPath.indexOf('!'));
            System.out.println(srcPath);
            myFS = FileSystems.newFileSystem(URI.create(srcPath), Collections.emptyMap());
        } catch (URISyntaxException | IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Gets the manifest of the JAR.
     * @return The manifest.
     */
    public Manifest getManifest() {
        return this.mf;
    }

    /**
     * Adds a class to this jar package.
     * @param cls The class.
     * @throws IOException If copying fails.
     */
    public void addClass(Class cls) throws IOException {
        // For example, a.b.C becomes a/b/C. The "$" prefix match also copies nested classes such as
        // C$Inner.class.
        String baseName = cls.getName().replace('.', '/');
        String classFile = baseName + ".class";
        Path fsPath = myFS.getPath(classFile);
        // A depth of 1 limits the walk to the package directory of the class.
        try (Stream<Path> walk = Files.walk(fsPath.getParent(), 1)) {
            walk.forEach(t -> {
                String pathStr = t.toString();
                if((pathStr.equals(classFile) || pathStr.startsWith(baseName + "$")) && pathStr.endsWith(".class")) {
                    try {
                        out.putNextEntry(new ZipEntry(t.toString()));
                        try(InputStream in = Files.newInputStream(t)) {
                            in.transferTo(out);
                        }
                    } catch(IOException ioEx) {
                        throw new RuntimeException(ioEx); // Cannot use checked exceptions inside lambdas :(
                    }
                }
            });
        } catch(RuntimeException ex) {
            // Turns the wrapped IOException from the copy back into the checked exception.
            if(ex.getCause() instanceof IOException) {
                throw (IOException) ex.getCause();
            }
            throw ex;
        }
    }
    
    /**
     * Adds an arbitrary file to this jar package.
     * @param name The name (path) in the jar file.
     * @param f The file.
     * @throws IOException If an error occurs.
     */
    public void addFile(String name, File f) throws IOException {
        // The file is opened before the entry is created, so a missing file throws before any
        // entry is added.
        try(FileInputStream in = new FileInputStream(f)) {
            out.putNextEntry(new ZipEntry(name));
            in.transferTo(out);
        }
    }

    @Override
    public void close() throws IOException {
        // The manifest becomes the last entry. The try block closes the stream and the program's
        // JAR file system even if writing the manifest fails. If an entry named
        // META-INF/MANIFEST.MF was already added, this throws ZipException.
        try(ZipOutputStream out = this.out; FileSystem fs = myFS) { // Auto-close
            this.out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            mf.write(this.out);
        }
    }
    
}
