package kr.co.norsanex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts one of the server stand-ins in stubs/ the way README runs it, in its own JVM. */
public class StandIn implements AutoCloseable {
	final Process process;
	final BufferedReader out;

	public StandIn(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.contains("listening")) {
			process.destroy();
			throw new IllegalStateException("stand-in did not start: " + line);
		}
	}

	/** The next line the stand-in printed about a request. */
	public String line() throws Exception {
		return out.readLine();
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
