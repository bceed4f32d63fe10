package com.lormeza.enets2.transaction.umapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * NETSConfig is read once a JVM: this runs a class in a JVM of its own, with a folder holding
 * another NETSConfig.xml ahead on the class path.
 */
public class ChildJvm {

	/** Prints name=value for each NETSConfig setting named. */
	public static void main(String[] args) {
		for (String name : args) System.out.println(name + "=" + NETSConfig.get(name));
	}

	/** Writes into the folder the shipped NETSConfig.xml with the given name, value pairs replaced. */
	public static File config(File dir, String... settings) throws Exception {
		String xml = new String(ChildJvm.class.getResourceAsStream("/NETSConfig.xml").readAllBytes(), StandardCharsets.UTF_8);
		for (int i = 0; i < settings.length; i += 2) {
			xml = xml.replaceFirst("<" + settings[i] + ">[^<]*<", "<" + settings[i] + ">" + Matcher.quoteReplacement(settings[i + 1]) + "<");
		}
		Files.write(new File(dir, "NETSConfig.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/** What the class's main prints, run with the folder ahead on the class path. */
	public static String run(File configDir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				configDir + File.pathSeparator + System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return out;
	}

	/** What the run prints to System.out in this JVM. */
	public static String stdout(Runnable run) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}
}
