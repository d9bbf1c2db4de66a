/*
 * Splash screen that loads a remote JSON configuration, picks the environment entry listed for the
 * app's version, and installs it as the default Environment and request queue. On success it opens
 * AuthenticatedMainActivity right away when a Session is active, otherwise MainActivity after a
 * 1.5 s delay. A parse failure, an unmatched version or environment, or a service error shows an
 * error dialog whose action finishes the activity. A static flag makes a later instance brought
 * forward with FLAG_ACTIVITY_REORDER_TO_FRONT close at once instead of loading the configuration
 * again.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.ConfigService;
import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.VersionDeployment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.AuthenticatedMainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.DialogHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Entorno;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.MonotributoConfig;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.MonotributoConverter;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.kickstart.activities.BaseAppCompatActivity;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

import org.json.JSONException;

public class SplashActivity extends BaseAppCompatActivity {

	String TAG = "SplashActivity";
	/**
	 * Static, so it stays set for later splash instances in the same process once the first one
	 * has started.
	 */
	private static boolean activityStarted;
	private Environment mEnvironment;
	/**
	 * Posts the delayed start of the next screen; onDestroy removes it, so only a live splash
	 * starts it.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		hide();
		setAppVersion();

		if (activityStarted && (getIntent() != null)) {
			int flags = getIntent().getFlags();
			// A splash reopened by a reorder-to-front intent closes immediately and skips the
			// configuration load.
			if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				finish();
				return;
			}
		}
		activityStarted = true;

		getEnviromentFromJson();
	}

	private void getEnviromentFromJson() {

		// The version string here must equal the one compared below, or no deployment matches and
		// the configuration error is shown.
		ConfigService configService = new ConfigService(this, "https://www.telvizo.gob.ar/appmovil/monotributo/config.2.json", "1.5.3", ConfigService.Entorno.HOMO_EXT);
		// The first lambda receives the JSON on success, and the second receives the service's
		// error.
		configService.getConfigJson(json -> {
			Log.d(TAG,"Config : " + json.toString());
			try {
				MonotributoConfig config = MonotributoConverter.fromJsonString(json);

				if (!config.getVersiones().getAndroid().isEmpty()) {
					for (VersionDeployment deployment : config.getVersiones().getAndroid()) {
						if (deployment.getVersion().equals("1.5.3")) {
							String entornoDeployment = deployment.getEntorno();

							if (!config.getEntornos().isEmpty()){
								// Each entry whose ID equals the deployment's entorno installs
								// that entry and continues; "hint" uses the production constant
								// but the entry's own values.
								for (Entorno entorno : config.getEntornos()) {

									if (entorno.getID().equals("homo") && entornoDeployment.equals("homo")){
										Log.d(TAG, "Entorno Base Url : " + entorno.getWsURL());
										Log.d(TAG, "Service Id  : " + entorno.getServiceidCF());
										setEnvironment(Environment.ENVIRONMENT_TESTING_EXTERNAL, entorno);
										Log.e(TAG,"Entorno : Homo");
										onConfigurationLoaded();
									}

									if (entorno.getID().equals("prod") && entornoDeployment.equals("prod")){
										setEnvironment(Environment.ENVIRONMENT_PRODUCTION, entorno);
										Log.e(TAG,"Entorno : prod");
										onConfigurationLoaded();
									}

									if (entorno.getID().equals("hint") && entornoDeployment.equals("hint")){
										setEnvironment(Environment.ENVIRONMENT_PRODUCTION, entorno);
										Log.e(TAG,"Entorno : hint");
										onConfigurationLoaded();
									}
								}
							}
						}
					}
				}
				// No deployment for this version, or an entorno none of the above handles, set no
				// environment: that is a configuration error too.
				if (mEnvironment == null) {
					DialogHelper.createErrorDialog(SplashActivity.this, "Error de Configuración", "Hubo un error al cargar la configuración", () -> {
						finish();
					});
				}

			} catch (JSONException e) {
				DialogHelper.createErrorDialog(SplashActivity.this, "Error de Configuración", "Hubo un error al cargar la configuración", () -> {
					finish();
				});
			}
		},error -> {
			Log.d(TAG,"Error : " + error.getDescripcion());
			// A minimum-version error shows the service's own description instead of the generic
			// configuration message.
			if (error.isMinVersion()){
				DialogHelper.createErrorDialog(SplashActivity.this, "Version Minima", error.getDescripcion(), () -> {
					finish();
				});
			}
			else {
				DialogHelper.createErrorDialog(SplashActivity.this, "Error de Configuración", "Hubo un error al cargar la configuración", () -> {
					finish();
				});
			}
		});

	}

	private void onConfigurationLoaded() {
		// If active session, go to auth main activity immediately
		Intent goToActivity;
		// An active session skips the delay; the splash is not finished in either branch.
		if (Session.getInstance() != null && Session.getInstance().hasAnActiveSession()) {
			goToActivity = new Intent(SplashActivity.this, AuthenticatedMainActivity.class);
			startActivity(goToActivity);

		} else {
			// Delayed 1500 ms; onDestroy removes the pending start if the splash goes away first.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent goToActivity = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(goToActivity);
				}
			}, 1500);
		}
	}

	/**
	 * Looks up a named environment, installs it and continues to the next screen; an exception is
	 * only printed, so no next screen opens.
	 */
	private void setDefaultEnviroment(String environment) {
		try {
			this.mEnvironment = Environment.getEnvironment(environment);
			Environment.setDefaultInstance(this.mEnvironment);
			MonotributoApplication.getInstance().setupRequestQueue(this.mEnvironment);
			onConfigurationLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDefaultEnviroment() {
		try {
			// Certificates are installed before the environment becomes the default instance;
			// failures are printed and reported to MonotributoFirebaseService.
			this.mEnvironment = Environment.getProductionEnvironment();
			MonotributoApplication.getInstance().setupRequestQueue(this.mEnvironment);

			if (this.mEnvironment != null) {
				this.mEnvironment.installCertificates(this);
			}

			Environment.setDefaultInstance(this.mEnvironment);

		} catch (Exception e) {
			e.printStackTrace();
			MonotributoFirebaseService.logException(e);
		}
	}

	private void setEnvironment(String environment, Entorno entorno) {

		// Builds the environment from the config entry and tags it with the given constant before
		// registering it and its request queue; this method has no try, so its exceptions reach
		// the config callback.
		this.mEnvironment = Environment.getEnvironmentFromConfig(entorno);
		this.mEnvironment.setEnvironment(environment);
		Environment.setDefaultInstance(this.mEnvironment);
		MonotributoApplication.getInstance().setupRequestQueue(this.mEnvironment);
	}

	/**
	 * Starts from a named environment, overrides both base URLs, then installs certificates before
	 * making it the default.
	 */
	private void setEnvironment(String environment, String appId, String appBaseUrl, String authBaseUrl) {

		try {
			this.mEnvironment = Environment.getEnvironment(environment);
			this.mEnvironment.setEnvironment(environment);
			this.mEnvironment.setAppBaseURL(appBaseUrl);
			this.mEnvironment.setAuthBaseURL(authBaseUrl);

			if (this.mEnvironment != null) {
				this.mEnvironment.installCertificates(this);
			}
			Environment.setDefaultInstance(this.mEnvironment);

		} catch (Exception e) {
			e.printStackTrace();
			MonotributoFirebaseService.logException(e);
		}
	}

	private void setEnvironment() {
		try {
			this.mEnvironment = Environment.getEnvironment(Environment.ENVIRONMENT_PRODUCTION);
			if (this.mEnvironment != null) {
				this.mEnvironment.installCertificates(this);
			}
			Environment.setDefaultInstance(this.mEnvironment);

		} catch (Exception e) {
			e.printStackTrace();
			MonotributoFirebaseService.logException(e);
		}
	}


	private int versionStringToInteger(String version) {
		// Drops the dots and parses the digits, e.g. "1.5.3" becomes 153; any non-digit left
		// throws NumberFormatException.
		String s = version.replace(".", "");
		return Integer.parseInt(s);
	}

	private void hide() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	@Override
	public void onConnectionStatusChanged(boolean connected) {

	}

	@Override
	protected void onDestroy() {
		// Dropping pending callbacks keeps a destroyed splash from starting MainActivity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void setAppVersion() {
		TextView version = findViewById(R.id.app_version);
		// Fills the R.string.version format with the app version from AppUtils.
		String label = getResources().getString(R.string.version, AppUtils.getAppVersion(this));
		version.setText(label);
	}

	@Override
	public String screenName() {
		return "splash";
	}
}
