package cz.elmeren.cc.sdk;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;

/**
 * CCPKG packager utility.
 * 
 * <pre>
 * {@code
 *   usage: CCPackager [-h] [-i FILES [FILES ...]] [-o [OUTPUT]]
 *                 [-e [EXECUTABLE]] --package-id PKGID [--product-id PRODID]
 *                 --version-name VERSION [--product-name PRODNAME]
 *                 [--icon ICON] [--os [OSS [OSS ...]]]
 *                 [--arch [ARCHS [ARCHS ...]]]
 * }
 * </pre>
 * 
 * Options:
 * <ul>
 *   <li>-h, --help: Prints help message</li>
 *   <li>-i FILES [FILES ...], --input FILES [FILES ...]: Files to package</li>
 *   <li>-o [OUTPUT], --output [OUTPUT]: Where to output the package</li>
 *   <li>-e [EXECUTABLE], --executable [EXECUTABLE]: The executable file within the
 *                        package. If set to 'auto', it will use the first file.</li>
 *   <li>--package-id PKGID: The package ID</li>
 *   <li>--product-id PRODID: The product ID</li>
 *   <li>--version-name VERSION: The version name</li>
 *   <li>--product-name PRODNAME: The product name</li>
 *   <li>--icon ICON: The product icon</li>
 *   <li>--os [OSS [OSS ...]]: A list of supported operating systems</li>
 *   <li>--arch [ARCHS [ARCHS ...]]: A list of supported architectures</li>
 * </ul>
 * 
 */
public class CCPackager {

    /**
     * Builds a .ccpkg ZIP with every input file at the archive root, then the optional icon, then
     * package-manifest.json. If the arguments are invalid, the error is logged, help is printed
     * and no package is created.
     */
    public static void main(String[] args) throws IOException {
        ArgumentParser parser = ArgumentParsers.newFor("CCPackager").build();
        try {
            parser.addArgument("-i", "--input").dest("files").nargs("+").type(File.class).setDefault(List.of());
            parser.addArgument("-o", "--output").dest("output").nargs("?");
            parser.addArgument("-e", "--executable").dest("executable").nargs("?")
                    .help("The executable file within the package. If set to 'auto', it will use the first file added.");
            parser.addArgument("--package-id").required(true).dest("pkgid");
            parser.addArgument("--product-id").dest("prodid");
            parser.addArgument("--version-name").required(true).dest("version");
            parser.addArgument("--product-name").dest("prodname");
            parser.addArgument("--icon").dest("icon").type(File.class);
            parser.addArgument("--os").nargs("*").setDefault(List.of()).dest("oss");
            parser.addArgument("--arch").nargs("*").setDefault(List.of()).dest("archs");
            Namespace parsed = parser.parseArgs(args);
            String outFileName = parsed.get("output");
            File outFile;
            // With no -o value, the name comes from the package ID and version, e.g. "--package-id
            // foo --version-name 1.2" gives foo-1.2.ccpkg in the working directory.
            if(outFileName == null) {
                outFile = new File(parsed.getString("pkgid") + "-" + parsed.getString("version") + ".ccpkg");
            } else {
                outFile = new File(outFileName);
            }
            try(ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(outFile))) {
                CCPackageManifest mf = new CCPackageManifest();
                mf.displayName = parsed.getString("prodname");
                mf.productId = parsed.getString("prodid");
                mf.packageId = parsed.getString("pkgid");
                mf.versionName = parsed.getString("version");
                File iconFile = parsed.get("icon");
                List<String> oss = parsed.get("oss"), archs = parsed.get("archs");
                // LinkedHashSet keeps the command-line order and drops repeated values. Each value
                // must exactly match an enum constant name, e.g. LINUX or AMD64; valueOf throws
                // IllegalArgumentException otherwise, and this method does not catch it.
                mf.supportedOSs = new LinkedHashSet<>();
                oss.stream().map(CCPlatformOS::valueOf).forEach(mf.supportedOSs::add);
                mf.supportedArchitectures = new LinkedHashSet<>();
                archs.stream().map(CCPlatformArch::valueOf).forEach(mf.supportedArchitectures::add);
                List<File> files = parsed.get("files");
                String exec = parsed.getString("executable");
                // "auto" takes the name of the first -i file, which is also the first archive
                // entry.
                if("auto".equals(exec)) {
                    exec = files.get(0).getName();
                } else if(exec != null) {
                    // Only the last path element is kept, because entries are stored flat under
                    // their file names, e.g. "bin/app" becomes "app".
                    exec = Path.of(exec).getFileName().toString();
                }
                mf.executableFileName = exec;
                mf.fileNames = new ArrayList<>();
                for(File inputFile: files) {
                    // Entries are named by file name alone, so two inputs with the same name from
                    // different directories give a duplicate entry, and ZipOutputStream throws
                    // ZipException.
                    ZipEntry entry = new ZipEntry(inputFile.getName());
                    mf.fileNames.add(inputFile.getName());
                    zipOut.putNextEntry(entry);
                    try(FileInputStream in = new FileInputStream(inputFile)) {
                        in.transferTo(zipOut);
                    }
                }
                if(iconFile != null) {
                    mf.iconPath = iconFile.getName();
                    zipOut.putNextEntry(new ZipEntry(iconFile.getName()));
                    try(FileInputStream in = new FileInputStream(iconFile)) {
                        in.transferTo(zipOut);
                    }
                }
                // The manifest goes in last because fileNames, executableFileName and iconPath are
                // only complete at this point.
                zipOut.putNextEntry(new ZipEntry(CCPackageManifest.FILE_NAME));
                zipOut.write(new GsonBuilder().setPrettyPrinting().create().toJson(mf).getBytes());
                // This explicit close finishes the archive. The close from try-with-resources that
                // follows does nothing more.
                zipOut.close();
            }
        } catch (ArgumentParserException ex) {
            Logger.getLogger(CCPackager.class.getName()).log(Level.SEVERE, null, ex);
            parser.printHelp();
        }
    }

}
