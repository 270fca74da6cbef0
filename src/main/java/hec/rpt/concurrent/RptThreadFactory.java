package hec.rpt.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named after the pool, so pools that are never shut down do not keep the
 * program alive.
 */
public class RptThreadFactory implements ThreadFactory
{
	private final String _name;
	private final AtomicInteger _count = new AtomicInteger();

	public RptThreadFactory(String name)
	{
		_name = name;
	}

	@Override
	public Thread newThread(Runnable r)
	{
		Thread t = new Thread(r, _name + "-" + _count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
