/*
 * Package-private values shared across roottools: two negative sentinel exit codes, two short
 * thread labels, a space separator, the UTF-8 encoding name and two timeouts.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.roottools;

class Constants {
	final static int DEFAULT_EXIT_CODE = -911;
	final static int WORKER_EXCEPTION_CODE = -42;
	final static String THREAD_1_ID = "si";
	final static String THREAD_2_ID = "so";
    public static final String SPACE_SEPARATOR = " ";
    public static final String DEFAULT_ENCODING = "UTF-8";

    final static int COMMAND_WAIT_TO_FINISH_TIMEOUT = 2000;
    /**
     * Unlike the others this field is not final, so code in the package can change the timeout at
     * runtime.
     */
    static int commandTimeout = 20000;

    static enum Type {
        ROOT;
    }

    static enum Context {
        NORMAL("normal");

        private String value;

        private Context(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
