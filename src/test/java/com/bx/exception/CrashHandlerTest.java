package com.bx.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bx.config.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception is written to a file in the data folder, then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
		Throwable[] handedOn = {null};
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

		IllegalStateException boom = new IllegalStateException("boom");
		Thread worker = new Thread(() -> {
			throw boom;
		}, "worker");
		worker.start();
		worker.join();

		File[] logs = new File(Config.getDataDir(), "crash").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("crash-\\d+\\.log"));
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log.startsWith("thread: worker"));
		assertTrue(log.contains("java.lang.IllegalStateException: boom"));
		assertSame(boom, handedOn[0]);
	}
}
