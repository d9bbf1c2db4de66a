/*
 * Holds the signed-in taxpayer, an email and a phone in memory, shared through one static instance
 * that callers install with setDefault and read with getInstance.
 */
package ar.gob.telvizo.mobile.android.internal.seginfo;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;

public class Session {

    private static Session ourInstance;
    private ContribuyenteMonotributista user;
    private String userEmail;
    private String userPhone;

    public Session(ContribuyenteMonotributista contribuyente) {
        this.user = contribuyente;
        this.userEmail = "";
        this.userPhone = "";
    }

    /**
     * This returns null until setDefault has run, and again after setDefault(null).
     */
    public static Session getInstance() {
        return ourInstance;
    }

    public static void setDefault(Session session) {
        ourInstance = session;
    }

    public ContribuyenteMonotributista getUser() {
        return user;
    }


    public boolean hasAnActiveSession() {
        if (user == null) {
            return false;
        } else {
            // A session is active only for a positive id whose decimal string also passes the CUIT
            // check. An id of 0 or a null user gives false.
            return user.getIdPersona() > 0 && TextUtils.verifyCUIT(String.valueOf(user.getIdPersona()));
        }
    }

    /**
     * This resets the instance in place, and the static reference still points to it.
     */
    public void clear() {
        this.user = null;
        this.userEmail = "";
        this.userPhone = "";
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }


    /**
     * This only updates these fields and writes nothing to storage.
     */
    public void saveUserMailAndPhone(MonotributoApplication monotributoApplication, String email, String phone) {
        this.userEmail = email;
        this.userPhone = phone;

    }

    public void saveUserMail(MonotributoApplication monotributoApplicationInstance, String email) {
        this.userEmail = email;
    }
}
