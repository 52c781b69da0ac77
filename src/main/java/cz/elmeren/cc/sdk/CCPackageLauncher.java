package cz.elmeren.cc.sdk;

import java.io.IOException;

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
			for (String fileName : pkg.manifest.fileNames) {
				// Add library dependencies to CLASSPATH.
				if (!fileName.equals(exe) && fileName.endsWith(".jar")) {
					params.append(" -cp \"").append(fileName).append('"');
				}
			}

			params.append(" -jar \"").append(pkg.getAbsoluteFile(exe)).append('"');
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
