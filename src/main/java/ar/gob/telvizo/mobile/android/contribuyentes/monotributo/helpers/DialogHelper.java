package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;

/**
 * Helper in charge of handling and displaying Alert Dialogs,
 * be carefull when calling ```createErrorDialog``` method several
 * times because this class instantiates a AlertDialog static variable,
 * this action may cause a reference state in case of orientation change.
 */
public class DialogHelper {

    /** Reference Object to the alert Dialog being displayed. */
    private static AlertDialog mErrorDialog;

    /**
     * Displays an error dialog with accept and cancel buttons.
     * @param context Context used to build the dialog.
     * @param titulo Title of the dialog.
     * @param mensaje Message of the dialog.
     * @param onAceptar Action run when the positive button is pressed.
     * @param onCancelar Action run when the negative button is pressed.
     */
    public static void createErrorDialog(Context context, String titulo, String mensaje, final Runnable onAceptar, final Runnable onCancelar) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The handler dismisses the dialog that was clicked, not the most recently created one,
        // which the static field points to; this matters if several are open.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    // onAceptar and onCancelar must be non-null, or the click throws after the
                    // dismiss.
                    onAceptar.run();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    onCancelar.run();
                    break;
            }
        };

        builder.setTitle(titulo);
        builder.setPositiveButton(context.getResources().getString(R.string.ok_answer), listener);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_button), listener);
        // A null message becomes an empty string rather than leaving the dialog without a message.
        builder.setMessage(mensaje != null ? "" + mensaje : "");

        mErrorDialog = builder.create();
        mErrorDialog.show();
    }

	/**
	 * Single-button variant; a back press cancels the dialog without running onAceptar.
	 */
	public static void createErrorDialog(Context context, String titulo, String mensaje, final Runnable onAceptar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    onAceptar.run();
                    break;
            }
        };
        
        builder.setTitle(titulo);
        builder.setPositiveButton(context.getResources().getString(R.string.ok_answer), listener);
        builder.setMessage(mensaje != null ? "" + mensaje : "");
        
        mErrorDialog = builder.create();
        mErrorDialog.show();
    }
}
