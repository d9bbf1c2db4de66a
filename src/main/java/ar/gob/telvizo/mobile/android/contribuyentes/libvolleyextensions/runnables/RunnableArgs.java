package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.runnables;

/**
 * The type Runnable args.
 */
public abstract class RunnableArgs implements Runnable {
	/**
	 * Holds the last arguments passed to run(Object...) or setArgs; it stays null until one of
	 * them is called.
	 */
	Object[] mArgs;

	/**
	 * Run.
	 *
	 * @param args the args
	 */
	public void run(Object... args) {
		this.setArgs(args);
		this.run();
	}

	/**
	 * Sets args.
	 *
	 * @param args the args
	 */
	public void setArgs(Object... args) {
		mArgs = args;
	}

	/**
	 * Gets arg count.
	 *
	 * @return the arg count
	 */
	public int getArgCount() {
		// A null array counts as zero arguments, so callers can ask for the count before any
		// arguments are set.
		return mArgs == null ? 0 : mArgs.length;
	}

	/**
	 * Gets args.
	 *
	 * @return the args
	 */
	public Object[] getArgs() {
		return mArgs;
	}
}
