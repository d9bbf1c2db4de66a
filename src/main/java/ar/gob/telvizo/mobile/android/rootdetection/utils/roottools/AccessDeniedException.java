/*
 * Checked exception with no message, fields or constructors of its own.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.roottools;

class AccessDeniedException extends Exception {

    private static final long serialVersionUID = 1L;
}
