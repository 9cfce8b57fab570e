/*
 * Runs each Timeoutable's timeIsUpImpl once, on one daemon background thread, when its deadline
 * passes.
 */
package unnamed;

import base.Timeoutable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks in the background when they are due.
 */
public class TaskScheduler {

	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "TaskScheduler");
		t.setDaemon(true);
		return t;
	});

	public static void schedule(Timeoutable t) {
		// getTimeout is taken as an absolute nanoTime deadline; one already past runs at once.
		EXECUTOR.schedule(t::timeIsUpImpl, Math.max(0, t.getTimeout() - System.nanoTime()), TimeUnit.NANOSECONDS);
	}
}
