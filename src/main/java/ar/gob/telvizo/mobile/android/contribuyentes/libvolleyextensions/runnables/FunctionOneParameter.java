package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.runnables;

/**
 * The type Function one parameter.
 *
 * @param <T> the type parameter
 */
public interface FunctionOneParameter<T> {
	/**
	 * Devolver.
	 *
	 * @param value the value
	 */
	void devolver(T value);
}
