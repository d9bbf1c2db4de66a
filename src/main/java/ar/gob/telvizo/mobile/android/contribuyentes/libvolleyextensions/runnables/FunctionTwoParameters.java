package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.runnables;

/**
 * The type Function two parameters.
 *
 * @param <U> the type parameter
 * @param <V> the type parameter
 */
public interface FunctionTwoParameters<U, V> {
	/**
	 * Devolver.
	 *
	 * @param first  the first value
	 * @param second the second value
	 */
	void devolver(U first, V second);
}
