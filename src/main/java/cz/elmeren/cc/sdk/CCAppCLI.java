/*
 * Parses the command line with argparse4j into a plain holder, defining an optional --session file
 * path. A parse error is logged, not thrown, and leaves the holder's sessionPath unchanged.
 */
package cz.elmeren.cc.sdk;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;

public class CCAppCLI
{
	public static void parse(CCApplication app, String[] args, Arguments dst)
	{
		ArgumentParser ap = ArgumentParsers.newFor(app.getProductId()).build();
		ap.addArgument("--session").dest("sessionFile").nargs("?");
		try {
			Namespace parsed = ap.parseArgs(args);
			dst.sessionPath = parsed.getString("sessionFile");
		} catch (ArgumentParserException ex) {
			Logger.getLogger(CCAppCLI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public static class Arguments
	{
		public String sessionPath;
	}
}
