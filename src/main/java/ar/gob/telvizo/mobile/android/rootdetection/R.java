package ar.gob.telvizo.mobile.android.rootdetection;

public final class R {
    private R() {
    }

}
