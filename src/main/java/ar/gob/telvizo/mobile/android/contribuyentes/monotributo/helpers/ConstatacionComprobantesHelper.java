package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.ConstatacionComprobantesActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Routes the user to ConstatacionComprobantesActivity with one of four verification types chosen
 * from a bottom sheet.
 */
public class ConstatacionComprobantesHelper {

    /**
     * Bottom dialog with different options to present fragment.
     *
     * @param activity Activity used to show the dialog and start the selected option.
     */
    public static void viewConstatacionDeComprobantesChooser(final Activity activity) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);

        mBottomSheetDialog.setContentView(R.layout.bottom_sheet_constancia_comprobantes);

        // These IDs must exist in bottom_sheet_constancia_comprobantes, or findViewById returns
        // null and setOnClickListener throws.
        LinearLayout conCAI = mBottomSheetDialog.findViewById(R.id.comprobante_con_cai);
        LinearLayout sinCAI = mBottomSheetDialog.findViewById(R.id.comprobante_sin_cai);
        LinearLayout conCAE = mBottomSheetDialog.findViewById(R.id.comprobante_con_cae);
        LinearLayout conCaea = mBottomSheetDialog.findViewById(R.id.comprobante_con_caea);

        conCAI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started before the sheet is dismissed; the order has no
                // dependency, since the sheet only hosts the choice.
                viewConstatacionConCAI(activity);
                mBottomSheetDialog.dismiss();
            }
        });

        sinCAI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewConstatacionSinCAI(activity);
                mBottomSheetDialog.dismiss();
            }
        });

        conCAE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewConstatacionCAE(activity);
                mBottomSheetDialog.dismiss();
            }
        });

        conCaea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewConstatacionCAEA(activity);
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Opens Constatación Comprobante Fragment using Activity to present data.
     *
     * @param context Context for getting resources and start intent.
     */
    public static void viewConstatacionConCAI(Context context) {
        context.startActivity(createViewConstatacion(context, "CON_CAI"));
    }

    /**
     * Opens Constatación Comprobante Fragment using Activity to present data.
     *
     * @param context Context for getting resources and start intent.
     */
    public static void viewConstatacionSinCAI(Context context) {
        context.startActivity(createViewConstatacion(context, "SIN_CAI"));
    }

    /**
     * Opens Constatación Comprobante Fragment using Activity to present data.
     *
     * @param context Context for getting resources and start intent.
     */
    public static void viewConstatacionCAE(Context context) {
        context.startActivity(createViewConstatacion(context, "CON_CAE"));
    }

    /**
     * Opens Constatación Comprobante Fragment using Activity to present data.
     *
     * @param context Context for getting resources and start intent.
     */
    public static void viewConstatacionCAEA(Context context) {
        context.startActivity(createViewConstatacion(context, "CON_CAEA"));
    }

    /**
     * Creates intent to present the Constatación.
     * @param context Context used to create the intent.
     * @param type Type of constatación to present.
     * @return Intent to start fragment in Activity.
     */
    private static Intent createViewConstatacion(Context context, String type) {
        // Create intent
        Intent i = new Intent(context, ConstatacionComprobantesActivity.class).putExtra("constatacion", type);
        // Return intent
        return i;
    }

}
