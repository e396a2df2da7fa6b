package com.jalvezo.orbit;

import com.appodeal.ads.Appodeal;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads what reached libcore's stand-in, which prints each call on System.out, and puts back the
 * static state that the activity and the ad stand-in keep between tests of one sandbox.
 */
public class Engine extends ExternalResource {
	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	private PrintStream console;

	@Override
	protected void before() {
		// Properties and statics outlive a test within one sandbox, so each test starts from these
		// values.
		System.clearProperty("orbit.finalBuild");
		System.clearProperty("orbit.disableGooglePlay");
		OrbitActivity.screenFlip = 1.f;
		OrbitActivity.keyboardClose = false;
		Appodeal.requests.clear();
		console = System.out;
		// autoflush is on, so each println reaches heard at once.
		final PrintStream copy = new PrintStream(heard, true);
		// Each byte goes to the console and to the buffer, so the output still shows while it is
		// recorded.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				copy.write(b);
			}
		}, true));
	}

	@Override
	protected void after() {
		System.setOut(console);
	}

	/** The lines heard since the last clear. */
	public List<String> lines() {
		// Flushes anything still held in the stream before the buffer is read.
		System.out.flush();
		// An empty buffer gives one empty line, not an empty list.
		return new ArrayList<String>(Arrays.asList(heard.toString().split("\n")));
	}

	/** The lines heard whose call is one of the names given, in order. */
	public List<String> calls(String... names) {
		List<String> calls = new ArrayList<String>();
		for (String line : lines()) {
			// The call name is the text before the first space, so "coreInit 320 470 5" matches
			// "coreInit".
			if (Arrays.asList(names).contains(line.split(" ")[0])) {
				calls.add(line);
			}
		}
		return calls;
	}

	public void clear() {
		heard.reset();
	}
}
