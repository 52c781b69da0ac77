package cz.elmeren.cc.sdk;

import java.io.File;
import java.io.IOException;
import java.util.StringJoiner;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class CCPackageLauncher
{
	public static Process launch(CCInstalledPackage pkg) throws IOException
	{
		return launch(pkg, null);
	}
	
	public static Process launch(CCInstalledPackage pkg, String cmdLineExtra) throws IOException
	{
		String command;
		
		String exe = pkg.manifest.executableFileName;
		if (exe.endsWith(".jar")) { // JAR File
			// the package runs on the same Java executable as this process
			StringBuilder params = new StringBuilder(ProcessUtils.getJavaExecutable());
			StringJoiner classPath = new StringJoiner(File.pathSeparator);
			for (String fileName : pkg.manifest.fileNames) {
				// Add library dependencies to CLASSPATH.
				if (!fileName.equals(exe) && fileName.endsWith(".jar")) {
					classPath.add(pkg.getAbsoluteFile(fileName));
				}
			}

			if (classPath.length() == 0) {
				params.append(" -jar \"").append(pkg.getAbsoluteFile(exe)).append('"');
			} else {
				// -jar would ignore -cp, so the jar joins its libraries and its main class is named.
				try (JarFile jar = new JarFile(pkg.getAbsoluteFile(exe))) {
					classPath.add(pkg.getAbsoluteFile(exe));
					params.append(" -cp \"").append(classPath).append("\" ")
							.append(jar.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS));
				}
			}
			command = params.toString();
		} else {
			command = pkg.getAbsoluteFile(pkg.manifest.executableFileName);
		}

		if (cmdLineExtra != null && !cmdLineExtra.isEmpty()) {
			command += " " + cmdLineExtra;
		}

		return ProcessUtils.runIndependently(command, pb -> {
			pb.redirectOutput(CCProgramFiles.getLogFile(pkg.productId + "-stdout.log"));
			pb.redirectError(CCProgramFiles.getLogFile(pkg.productId + "-stderr.log"));
		});
	}
}
