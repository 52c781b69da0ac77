/*
 * Command-line entry point that puts the hub's fixed packaging options in front of the caller's
 * arguments and hands the combined list to CCPackager.main.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.sdk.CCPackager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CCHubPackagerProxy {
	public static void main(String[] args) throws IOException {
		List<String> argList = new ArrayList<>(List.of(args));

		// Prepended at index 0, so the caller's own arguments come after these. The values listed
		// after --os and --arch are separate tokens. The icon path is relative, so it resolves
		// against the current working directory.
		argList.addAll(0, List.of(
				"--package-id", "adalbert.CCHub",
				"--product-id", "CCHub",
				"-e", "auto",

				"--product-name", "Creative Connect Hub",
				"--os", "WIN32",
				"LINUX",
				"--arch", "AMD64",
				"X86",
				"ARM64",
				"--icon", "src/main/resources/cz/elmeren/cc/hub/LogoCCHub-96.png"
		));

		CCPackager.main(argList.toArray(String[]::new));
	}
}
