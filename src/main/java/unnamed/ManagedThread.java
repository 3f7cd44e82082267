/*
 * Base for named background threads. Each constructed instance adds itself to a shared static list
 * that is never pruned, and shutdownAll calls shutdown on every entry while holding the list's
 * lock.
 */
package unnamed;

import java.util.Vector;

public abstract class ManagedThread extends Thread {

	protected static Vector threads;
	public boolean running;

	protected ManagedThread(String name) {
		this.running = true;
		threads.addElement(this);
		this.setName(name);
	}

	public static final void shutdownAll() {
		synchronized(threads)	{
			for (int i=0;i<threads.size();i++) {
				ManagedThread th= ((ManagedThread)threads.elementAt(i));
				th.shutdown();
			}
		}
	}

	public abstract void shutdown();

	static {
		threads= new Vector();
	}

}
