package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.DependenciaMapActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.DependenciaSearchActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Vencimiento;
import ar.gob.telvizo.mobile.android.kickstart.activities.webview.InternalWebViewActivity;

public class IntentHelper {
	/**
	 * Any exception from the lookup, not just a missing package, is treated as "not installed".
	 */
	private static boolean isAppInstalled(String packagename,
			PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Intent intentForOpenningOrInstallApp(Context ctx,
			String packageName) {
		PackageManager packageManager = ctx.getPackageManager();
		Intent intent = null;
		// getLaunchIntentForPackage can return null for an installed package with no launcher
		// activity, so the Play Store fallback below still applies.
		if (isAppInstalled(packageName, packageManager)) {
			try {
				intent = packageManager.getLaunchIntentForPackage(packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (intent == null) {
			// Fallback when the app is missing or has no launch Intent: a Play Store page opened
			// with ACTION_VIEW, shown in Spanish.
			String url = "https://play.google.com/store/apps/details?id=" + packageName
					+ "&hl=es";
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		return intent;
	}

	/**
	 * Returns null when the user has no Dependencia, no Domicilio or no valid position, and also
	 * when any step throws; callers must handle null.
	 */
	public static Intent viewAgencyForContribuyente(Context ctx,
													ContribuyenteMonotributista user) {
		Intent intent = null;
		try {
			Dependencia dep = user.getDependencia();
			if (dep != null && dep.getDomicilio() != null && dep.getDomicilio().hasPosicionValida()) {
				intent = new Intent(ctx, DependenciaMapActivity.class);
				intent.putExtra("dependencia", dep);
			}
			return intent;
		} catch (Exception e) {
			MonotributoFirebaseService.logException(e);
			return null;
		}
	}

	/**
	 * The user is not used; the search screen always opens without extras.
	 */
	public static Intent searchAgencyForContribuyente(Context ctx,
			ContribuyenteMonotributista user) {
		return new Intent(ctx, DependenciaSearchActivity.class);
	}

	/**
	 * Returns an Intent for opening this URL in an external web browser.
	 *
	 * @param ctx current Context
	 * @param url url to open
	 * @return browser Intent
	 */
	public static Intent viewURLInExternalBrowserIntent(Context ctx, String url) {
		// An Intent that resolves to no activity would throw when started, so the in-app WebView
		// is the fallback.
		Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		// Verify that the intent will resolve to an actual activity
		if (internetIntent.resolveActivity(ctx.getPackageManager()) != null) {
			return internetIntent;
		}
		
		return viewURLInInternalBrowserIntent(ctx, url, ctx.getString(R.string.AFIP));
	}
	
	/**
	 * Returns an Intent for opening this URL in an internal web browser.
	 *
	 * @param ctx current Context
	 * @param url url to open
	 * @param title to set to title of activity
	 * @return browser Intent
	 */
	public static Intent viewURLInInternalBrowserIntent(Context ctx, String url, String title) {
		// The INITIAL_URL and TITLE extras are left out for null or empty values, so the activity
		// must cope with them being absent.
		Intent internetIntent = new Intent(ctx, InternalWebViewActivity.class);
		if (url != null && !url.isEmpty()) {
			internetIntent.putExtra("INITIAL_URL", url);
		}
        
        if (title != null && !title.isEmpty()) {
        	internetIntent.putExtra("TITLE", title);
        }
		
		return internetIntent;
	}

	/**
	 * Returns an Intent for adding this Vencimiento into the users calendar app. Can be used
	 * to share with several apps in case the user default is not satisfactory.
	 *
	 * @param ctx current Context
	 * @param v Vencimiento
	 * @return Intent for sharing Vencimiento
	 */
	public static Intent sendVencimientoToCalendarAppIntent(Context ctx, Vencimiento v) {
		Intent intentShareFile = new Intent(Intent.ACTION_EDIT);
		intentShareFile.setType("vnd.android.cursor.item/event");
		intentShareFile.putExtra(CalendarContract.Events.TITLE, v.getEventTitle(ctx));
		// Begin and end are the same instant, which together with the all-day flag makes a one-day
		// event.
		intentShareFile.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, v.getFechaVencimiento());
		intentShareFile.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, v.getFechaVencimiento());
		intentShareFile.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
		intentShareFile.putExtra(CalendarContract.Events.DESCRIPTION, v.getEventDescription());
		// Wrapping in a chooser lets the user pick any calendar app, not only the default.
		Intent intent = Intent.createChooser(intentShareFile, ctx.getString(R.string.agenda_este_vencimiento_en_tu_celular));
		return intent;
	}

	/**
	 * Returns an Intent for adding this VencimientoMonotributo into the users calendar app. Can be used
	 * to share with several apps in case the user default is not satisfactory.
	 *
	 * @param ctx current Context
	 * @param v VencimientoMonotributo
	 * @return Intent for sharing VencimientoMonotributo
	 */
	public static Intent sendVencimientoMonotributoToCalendarAppIntent(Context ctx, VencimientoMonotributo v) {
		Intent intentShareFile = new Intent(Intent.ACTION_EDIT);
		intentShareFile.setType("vnd.android.cursor.item/event");
		intentShareFile.putExtra(CalendarContract.Events.TITLE, v.getTituloVencimiento());
		// Same single-instant, all-day layout as sendVencimientoToCalendarAppIntent.
		intentShareFile.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, v.getVencimiento());
		intentShareFile.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, v.getVencimiento());
		intentShareFile.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
		intentShareFile.putExtra(CalendarContract.Events.DESCRIPTION, v.getDetalleDelVencimiento());
		Intent intent = Intent.createChooser(intentShareFile, ctx.getString(R.string.agenda_este_vencimiento_en_tu_celular));
		return intent;
	}
}
