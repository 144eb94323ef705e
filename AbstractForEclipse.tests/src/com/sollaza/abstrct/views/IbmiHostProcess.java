package com.sollaza.abstrct.views;

import com.sollaza.abstrct.Activator;
import com.ibm.as400.access.AS400;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the stand-in IBM i of stubs/ibmi once for the tests, collects what it prints, signs on
 * through jt400's default user and password cache and sets the product library.
 */
public class IbmiHostProcess {

	static final List<String> output = Collections.synchronizedList(new ArrayList<String>());
	private static Process process;

	static synchronized void start() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("Abstract_lib_path", "ABSTRACT");
		if (process != null)
			return;
		String dir = System.getProperty("ibmi.host");
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				dir + "/IbmiHost.java", dir + "/ibmi-data.txt").redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		new Thread(() -> reader.lines().forEach(output::add)).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		waitFor("listening");
		for (String host : new String[] { "localhost", "127.0.0.1" }) {
			AS400.setDefaultUser(host, "TESTER");
			AS400.addPasswordCacheEntry(host, "TESTER", "secret");
		}
	}

	/** Waits up to a minute for the stand-in to print a line containing text, and returns it. */
	static String waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			synchronized (output) {
				for (String line : output)
					if (line.contains(text))
						return line;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("The stand-in IBM i did not print " + text + ": " + output);
	}

	static long count(String text) {
		synchronized (output) {
			return output.stream().filter(line -> line.contains(text)).count();
		}
	}
}
