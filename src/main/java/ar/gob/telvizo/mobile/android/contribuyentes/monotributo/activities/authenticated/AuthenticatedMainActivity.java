/*
 * Runs the logged-in home screen. It resolves the active taxpayer from saved state, the launching
 * intent or the session, then fills the drawer header and the summary cards. It starts two
 * web-service requests, one for consolidated debt and one for user info plus due dates, and their
 * callbacks store results in fields and redraw the cards from them. A shared pending-request
 * counter lets the pull-to-refresh spinner stop only after the outstanding callbacks have
 * returned. The mShouldUpdateUserInfo flag makes onResume redraw the payment card and due-date
 * list from the stored fields. It is set on failures, on restores missing data and after any
 * activity result.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.MainUserAgencyFragment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.VencimientoItemFragment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.vencimientos.VencimientoMonotributoListItem;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.helpers.CredencialDePagoHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.pushnotifications.PushNotificationsActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.vencimientos.ViewVencimientosActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.DependenciaMapActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.TrackConstants;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.ConstatacionComprobantesHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.IntentHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.AppAction;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.DeudaContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.Obligaciones;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoConfig;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoWS;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.ServicesURL;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;
import ar.gob.telvizo.mobile.android.kickstart.activities.webview.InternalWebViewActivity;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

import com.google.android.material.navigation.NavigationView;
import com.morsebyte.shailesh.twostagerating.FeedbackReceivedListener;
import com.morsebyte.shailesh.twostagerating.FeedbackWithRatingReceivedListener;
import com.morsebyte.shailesh.twostagerating.Settings;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own listener for drawer item taps, for due-date list taps and reload requests, and
 * for actions from the agency card fragment.
 */
public class AuthenticatedMainActivity	extends SessionAwareActivity
										implements NavigationView.OnNavigationItemSelectedListener,
												   VencimientoItemFragment.OnVencimientosListFragmentInteractionListener,
												   MainUserAgencyFragment.OnUserAgencyFragmentInteractionListener
{

	/**
	 * Bundle and intent key for the user.
	 */
	private static final String ACTIVE_USER = "active_user";
	/**
	 * Key for the debt in the saved-state bundle; the entry is absent when the debt was null at
	 * save time, and then restores as null.
	 */
	private static final String ACTIVE_USER_DEBT = "active_user_debt";
	/**
	 * Key for the due-date list in the saved-state bundle; like the debt, it is written only when
	 * non-null.
	 */
	private static final String ACTIVE_USER_DUE_DATES = "active_user_due_dates";
	/**
	 * Passed to the payment web view as its CALLBACK extra, alongside the VEP operation, when the
	 * monthly payment web app is opened.
	 */
	public static final String CALLBACK_URL_WS = "https://afip.app.monotributo/";
	/**
	 * Key for the debt-failure flag, so a restored screen can keep showing the debt error state.
	 */
	private static final String ERROR_ON_GET_DEBT = "error_on_get_debt";

	private NavigationView mNavigationView;

	/**
	 * Non-null once onCreate gets past its finish check; each successful info response replaces it
	 * with the returned user.
	 */
	private ContribuyenteMonotributista mActiveUser;
	/**
	 * Null until a debt response succeeds, and reset to null on every debt failure; the debt card
	 * shows a loading state while it is null and no failure is flagged.
	 */
	private DeudaContribuyenteMonotributista mActiveUserDebt;
	/**
	 * Holds the due dates as ordered by VencimientoMonotributo.sortVencimientos, and is handed to
	 * the list fragment on every redraw of the payment card.
	 */
	private ArrayList<VencimientoMonotributo> mActiveUserVencimientos;
	
	/**
	 * Created in loadDefaultFragments before any request starts, because
	 * updateInformacionForContribuyente calls setLoadingVencimientos on it right away.
	 */
	private VencimientoItemFragment mVencimientosListFragment;

	private TwoStageRate mRatingPrompt;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Each debt or info request adds one and each of its callbacks subtracts one; the spinner
	 * stops at zero or below. Example: a pull-to-refresh resets it to 0, the two requests raise it
	 * to 2, and the second callback brings it back to 0 and stops the spinner.
	 */
	private int mPendingRequestsCount;
	
	/**
	 * True when the last debt fetch failed, returned null or carried an error string. It makes the
	 * debt card show its error view and hides the credit and debt-message views.
	 */
	private boolean mDidFailtoGetDebt;
	/**
	 * Read by onResume; once the redraw starts there, it is cleared so a later resume does not
	 * redraw again unless something sets it.
	 */
	private boolean mShouldUpdateUserInfo;

	@Override
	public void onConnectionStatusChanged(boolean connected)
	{
		// Only losing the connection is reported; regaining it shows nothing and does not start
		// any request.
		if (!connected)
		{
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The user, debt, due dates and the failure flag are saved. Null debt or due dates are skipped,
	 * so a restored activity with either one missing sets mShouldUpdateUserInfo and refreshes on
	 * resume.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);
		
		// The user is always written; with the finish check in onCreate it is non-null for any
		// activity that reached the rest of setup.
		outstate.putParcelable(ACTIVE_USER, mActiveUser);
		if (mActiveUserDebt != null)
		{
			outstate.putParcelable(ACTIVE_USER_DEBT, mActiveUserDebt);
		}
		if (mActiveUserVencimientos != null)
		{
			outstate.putParcelableArrayList(ACTIVE_USER_DUE_DATES, mActiveUserVencimientos);
		}
		outstate.putBoolean(ERROR_ON_GET_DEBT, mDidFailtoGetDebt);
	}

	/**
	 * Creates a new intent to show user status
	 *
	 * @param context    application context
	 * @param contribuyenteMonotributista the user
	 */
	public static void viewStatus(Context context, ContribuyenteMonotributista contribuyenteMonotributista)
	{
		//Tracking event
		MonotributoFirebaseService.eventsWOParameters(TrackConstants.VIEW_STATUS);
		
		Intent monotributistaStatusActivity = new Intent(context, ViewStatusActivity.class);
		monotributistaStatusActivity.putExtra(ViewStatusActivity.USER, contribuyenteMonotributista);
		context.startActivity(monotributistaStatusActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		/**
		 * Set the content view
		 */
		setContentView(R.layout.activity_main_loggedin);
		
		/**
		 * Set and configure the toolbar
		 */
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The menu vector is tinted white and used as the home indicator; if the drawable cannot
		// be created, the default indicator is kept.
		VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_menu_black_48dp, getTheme());
		if (upArrow != null)
		{
			DrawableCompat.setTint(upArrow, Color.WHITE);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}
		setTitle("Monotributo");
		toolbar.setTitleTextColor(Color.WHITE);
		
		/**
		 * Setup the navigation drawer layout
		 */
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// The overrides only call super, so opening and closing the drawer behave as the stock
		// toggle does.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle
				(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
		{
			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
			}
	
			/** Called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}
		};
		if (drawer != null)
		{
			drawer.addDrawerListener(toggle);
		}
		// Puts the toolbar indicator into the state that matches whether the drawer is open, which
		// matters after a recreate with the drawer left open.
		toggle.syncState();
		
		// Starts the request counter at zero before onCreate starts any request, so the spinner
		// logic begins from a known value.
		mPendingRequestsCount = 0;

		mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		// A pull-to-refresh goes through refreshUIContent, which waits briefly and resets the
		// counter before refetching.
		mSwipeRefreshLayout.setOnRefreshListener
				(
						new SwipeRefreshLayout.OnRefreshListener()
						{
							@Override
							public void onRefresh()
							{
								refreshUIContent();
							}
						}
				);

		// Cleared first so a fresh launch starts without the error state; a restore below may set
		// it back to true.
		mDidFailtoGetDebt = false;

		// Sources are tried in order: saved state, then the launching intent, then the live
		// session. Only saved state brings back debt, due dates and the failure flag; the other
		// two paths leave them null.
		if (savedInstanceState != null && savedInstanceState.getParcelable(ACTIVE_USER) != null)
		{
			mActiveUser = savedInstanceState.getParcelable(ACTIVE_USER);
			mActiveUserDebt = savedInstanceState.getParcelable(ACTIVE_USER_DEBT);
			mActiveUserVencimientos = savedInstanceState.getParcelableArrayList(ACTIVE_USER_DUE_DATES);

			mDidFailtoGetDebt = savedInstanceState.getBoolean(ERROR_ON_GET_DEBT, false);
		}
		else if (getIntent() != null && getIntent().getParcelableExtra(ACTIVE_USER) != null)
		{
			mActiveUser = getIntent().getParcelableExtra(ACTIVE_USER);
		}
		
		// Used when neither the bundle nor the intent carried a user, for example on a launch with
		// no extras while a session is still open.
		if (mActiveUser == null && Session.getInstance() != null)
		{
			//The session is still available. Use it for retrieving the UserInfo.
			mActiveUser = Session.getInstance().getUser();
		}
		
		if (mActiveUser == null)
		{
			//Validate that we have the necessary info for moving on or close the activity.
			finish();
			// Returning here skips all view setup, which would otherwise read the user's id and
			// name in loadUIForCurrentUser.
			return;
		}
		
		// A fresh launch always has a null debt, so this is true and the first onResume redraws
		// the payment card; after a full restore it stays false.
		mShouldUpdateUserInfo = (mActiveUserDebt == null || mActiveUserVencimientos == null);

		mNavigationView = findViewById(R.id.nav_view);
		mNavigationView.setNavigationItemSelectedListener(this);
		View navigationHeaderView = mNavigationView.getHeaderView(0);
		navigationHeaderView.setOnClickListener
		(
			new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					viewProfile(mActiveUser);
				}
			}
		);
		
		// setAppVersion needs mNavigationView, set just above. loadUIForCurrentUser creates the
		// due-date fragment before its requests touch it. Both data requests are started here on
		// every create, restored or not.
		setAppVersion();
		loadGenericUI();
		loadUIForCurrentUser();

		setupAppRatingRequest();
	}

	private void setupAppRatingRequest()
	{
		// Builds the in-app rating prompt; the rest of this method configures its thresholds,
		// texts and feedback handling, in this order.
		mRatingPrompt = TwoStageRate.with(this);

		//Set rating launch differences. Pick the one that most respects the user behaviour.
		mRatingPrompt
				.setInstallDays(5)
				.setLaunchTimes(10)
				.setEventsTimes(10);

		// The day, launch and event counts above and this threshold rating are all handed to
		// TwoStageRate, which applies them when it decides whether to show the prompt and how to
		// treat low ratings.
		mRatingPrompt.setThresholdRating(2);
		mRatingPrompt.resetOnDismiss(true);
		mRatingPrompt.setShowAppIcon(true);

		// Declining feedback or declining to rate, like dismissing, resets the prompt's counters
		// in the library, so it can come back later.
		mRatingPrompt.resetOnFeedBackDeclined(true)
					 .resetOnRatingDeclined(true);

		mRatingPrompt.setRatePromptTitle(getString(R.string.te_gusta_mi_monotributo_app_title))
					 .setRatePromptLaterText(getString(R.string.rating_preguntar_mas_tarde))
					 .setRatePromptNeverText(getString(R.string.rating_no_volver_a_preguntar))
					 .setRatePromptDismissible(true);

		mRatingPrompt.setConfirmRateDialogTitle(getString(R.string.rating_gracias))
					 .setConfirmRateDialogDescription(getString(R.string.rating_enviar_feedback_description))
					 .setConfirmRateDialogNegativeText(getString(R.string.rating_no_gracias))
					 .setConfirmRateDialogPositiveText(getString(R.string.rating_si))
					 .setConfirmRateDialogDismissible(true);

		mRatingPrompt.setFeedbackDialogTitle(getString(R.string.rating_contanos_title))
					 .setFeedbackDialogDescription(getString(R.string.rating_contanos_description))
					 .setFeedbackDialogPositiveText(getString(R.string.rating_enviar_feedback))
					 .setFeedbackDialogNegativeText(getString(R.string.rating_no_gracias))
					 .setFeedbackDialogDismissible(false);

		// The prompt is shown here only when the library's conditions are met; the store type and
		// the two feedback listeners are set after this call.
		mRatingPrompt.showIfMeetsConditions();

		mRatingPrompt.setStoreType(Settings.StoreType.GOOGLEPLAY);

		// Written feedback, with or without a rating, only shows the same thank-you toast; the
		// text and rating themselves are not used.
		mRatingPrompt.setFeedbackReceivedListener(new FeedbackReceivedListener() {
			@Override
			public void onFeedbackReceived(String feedback) {
				Toast.makeText(AuthenticatedMainActivity.this, getString(R.string.gracias_por_feedback), Toast.LENGTH_SHORT).show();
			}
		});

		mRatingPrompt.setFeedbackWithRatingReceivedListener(new FeedbackWithRatingReceivedListener() {
			@Override
			public void onFeedbackReceived(float rating, String feedback) {
				Toast.makeText(AuthenticatedMainActivity.this, getString(R.string.gracias_por_feedback), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only redraws from the stored fields through updateUIMonotributistaInformation; no new
		// request is started here.
		if (shouldUpdateUserInformation())
		{
			mShouldUpdateUserInfo = false; //Avoid further reloading events.
			updateUIMonotributistaInformation();
		}
	}

	private boolean shouldUpdateUserInformation()
	{
		return mShouldUpdateUserInfo;
	}

	@Override
	public void onBackPressed()
	{
		// An open drawer takes the back press first. Otherwise the task is moved to the background
		// instead of finishing, so the logged-in screen and its state stay alive.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START))
		{
			drawer.closeDrawer(GravityCompat.START);
		}
		else
		{
			moveTaskToBack(true);
		}
	}
	
	/**
	 * Logs the logout before clearing anything, then wipes the stored preferences and the session
	 * singleton if one exists, and finally finishes this screen.
	 */
	private void closeSession()
	{
		//Track event.
		MonotributoFirebaseService.eventsWOParameters(TrackConstants.LOGOUT);

		MiMonotributoPreferences
				.getInstance(this)
				.clear();
		
		if (Session.getInstance() != null)
		{
			Session.getInstance().clear();
		}
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The secondary toolbar menu carries the fiscal-address entry handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.activity_loggedin_main_secondary_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch(item.getItemId())
		{
			// Logs the event and opens the configured fiscal-address web app in the internal
			// browser with its resource title; other ids go to the base class.
			case R.id.domiciliofiscal:
				MonotributoFirebaseService.eventsWOParameters(TrackConstants.ENTER_VENTANILLA);

				String ventanillaDomicilioFiscalURL = MonotributoConfig.getInstance().getVentanillaWebAPPURL(this);
				Intent ventanillaIntent = IntentHelper.viewURLInInternalBrowserIntent(this,
						ventanillaDomicilioFiscalURL,
						getString(R.string.domicilio_fiscal));
				startActivity(ventanillaIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.rate_this_app:
				mRatingPrompt.showRatePromptDialog();
				break;
			case R.id.share_app:
				Intent shareIntent = AppAction.intentForActionID(this, AppAction.SHARE_THIS_APP);
				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
				break;
			case R.id.exit_session:
				closeSession();
				break;
			case R.id.view_my_profile:
				viewProfile(mActiveUser);
				break;
			case R.id.view_my_agency:
				viewAgency(mActiveUser, false);
				break;
			case R.id.view_otras_constancia_inscripcion:
				//Track event.
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_CONSTANCIA_INSCRIPCION);

				viewMiConstanciaDeInscripcion();
				break;
			case R.id.view_constatacion_comprobantes:
				//Track event.
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_CONSTATACION_DE_COMPROBANTES);

				// The connectivity check comes before the chooser, so offline users only get a
				// toast.
				if (!hasInternetConnection())
				{
					Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
					return true;
				}
				else
				{
					ConstatacionComprobantesHelper.viewConstatacionDeComprobantesChooser(this);
				}
				break;
			case R.id.view_credencial_de_pago:
				//Track event.
				MonotributoFirebaseService.eventsWOParameters(TrackConstants.VIEW_CREDENCIAL_PAGO);

				// Fetches the payment credential for the user's person id. The callback closes the
				// expired session when asked, starts the returned intent when there is one, and
				// otherwise shows an error toast.
				CredencialDePagoHelper.viewCredencial
						(
							this,
							String.valueOf(mActiveUser.getIdPersona()),
							getString(R.string.credencial_de_pago),
							MonotributoApplication.getInstance(),
							new CredencialDePagoHelper.ViewCredencialDePagoInterface()
							{
								@Override
								public void onTaskFinished(final Intent i, final String error, boolean dumpUserSession)
								{
									if (dumpUserSession)
									{
										closeExpiredSession();
									}
									else if (i != null)
									{
										startActivity(i);
									}
									else
									{
										// The toast is posted through runOnUiThread, so it shows
										// on the main thread whichever thread delivers this
										// callback.
										runOnUiThread
										(
											new Runnable()
											{
												@Override
												public void run()
												{
													// A null or empty error string falls back to the
													// general error text.
													String errorMessage = (!TextUtils.isEmpty(error) ? error : getString(R.string.error_general));
													Toast.makeText(AuthenticatedMainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
												}
											}
										);

									}
								}
							}
						);
				break;
			case R.id.view_micrositio:
				//Track event.
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_MICROSITE);

				viewURLInInternalBrowser(getResources().getString(R.string.monotributo_microsite_url), AppUtils.getAppName(this));
				break;
			case R.id.view_help:
				//Track event.
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_FAQ);

				viewURLInInternalBrowser(getResources().getString(R.string.consultas_url), getString(R.string.consultas_y_preguntas_frecuentes));
				break;
			case R.id.view_calendar:
				// The calendar screen gets the user as an extra; nothing opens when no user is
				// held.
				if (mActiveUser != null)
				{
					Intent calendar = new Intent(this, ViewVencimientosActivity.class);
					calendar.putExtra(ViewVencimientosActivity.ACTIVE_USER, mActiveUser);
					startActivity(calendar);
				}
				
				break;
			case R.id.setup_app:
				Intent appSetup = new Intent(this, ConfigurationActivity.class);
				startActivity(appSetup);
				break;
			case R.id.make_an_appointment:
				// The appointment URL is built from the user's person id as a string, the same way
				// the agency card's appointment action builds it.
				viewURLInInternalBrowser(ServicesURL.getMicrositioTurnoWebAppURL(this, String.valueOf(mActiveUser.getIdPersona())),
										 getString(R.string.obtener_turno_en_agencia));
				break;
			case R.id.view_push_notifications:
				Intent pushNotifications = new Intent(this, PushNotificationsActivity.class);
				pushNotifications.putExtra(PushNotificationsActivity.ACTIVE_USER, mActiveUser);
				startActivity(pushNotifications);
				break;
			case R.id.app_version:
				return false;
			case R.id.copyright:
				return false;
			case R.id.politicas_privacidad:
				// The privacy policy opens outside the app, through viewURLInExternalBrowser,
				// which checks connectivity first.
				viewURLInExternalBrowser("https://www.telvizo.gob.ar/celular/apps/politicas-privacidad/default.asp", "Política de privacidad");
				break;
			default:
				break;
		}
		
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	
	/**
	 * The certificate URL is the default environment's web-service base with the page name
	 * appended. The internal browser is told to close on an expired session but not on a redirect
	 * to home. The boolean result is always true.
	 */
	private boolean viewMiConstanciaDeInscripcion()
	{
		Environment env = Environment.getDefaultInstance();
		String constanciaURL = env.getWsURL() + "Constancias.aspx";
		
		Intent i = IntentHelper
							.viewURLInInternalBrowserIntent
								(
										getApplicationContext(),
										constanciaURL,
										getString(R.string.portal_monotributo)
								);

		i.putExtra(InternalWebViewActivity.EXIT_ON_EXPIRED_SESSION, true);
		i.putExtra(InternalWebViewActivity.EXIT_ON_REDIRECTED_TO_HOME, false);
		startActivity(i);
		return true;
	}

	/**
	 * Offline shows a toast and opens nothing. Otherwise the URL is logged as an external-browser
	 * open with value 1 before the intent is started.
	 */
	private void viewURLInExternalBrowser(String url, String title)
	{
		if (!hasInternetConnection())
		{
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
		else
		{
			//Analytics
			trackCustomEvent(TrackConstants.APP_OPEN_BROWSER, TrackConstants.EXTERNAL_BROWSER, url, 1L);

			Intent i = IntentHelper.viewURLInExternalBrowserIntent(this, url);
			i.putExtra(InternalWebViewActivity.EXIT_ON_EXPIRED_SESSION, false);
			startActivity(i);
		}
	}

	/**
	 * Fills the drawer's version row by formatting the version string resource with the app's
	 * version.
	 */
	private void setAppVersion()
	{
		Menu navigationMenu = mNavigationView.getMenu();
		MenuItem versionItem = navigationMenu.findItem(R.id.app_version);
		versionItem.setTitle(getResources().getString(R.string.version, AppUtils.getAppVersion(this)));
	}
	
	/**
	 * Builds the id line as the CUIT label, a colon and the formatted person id, and the name in
	 * camel case, then shows both in the drawer header and on the profile card.
	 */
	private void loadUIForCurrentUser()
	{
		//Create identifier with CUIT.
		String contribuyenteId = getString(R.string.cuit) +
									": " +
									ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.formatCUIT
								  	(
									  	String.valueOf
										(
											mActiveUser.getIdPersona()
										)
								  	);
		String contribuyente = ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(mActiveUser.getNombre());
		
		//User identification display.
		((TextView) mNavigationView.getHeaderView(0).findViewById(R.id.cuit_contribuyente)).setText(contribuyenteId);
		((TextView) mNavigationView.getHeaderView(0).findViewById(R.id.nombre_contribuyente)).setText(contribuyente);
		
		//Create user attached avatar.
		((TextView) findViewById(R.id.active_user_display_name)).setText(contribuyente);
		((TextView) findViewById(R.id.active_user_display_id)).setText(contribuyenteId);
		findViewById(R.id.show_active_user_profile).setOnClickListener
		(
			new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					viewProfile(mActiveUser);
				}
			}
		);
		
		// Fragments must be created first, because loadUserSpecificFragments starts the requests
		// that immediately call into the due-date fragment.
		loadDefaultFragments();
		loadUserSpecificFragments();
	}

	private void refreshUIContent()
	{
		// Waits 100 ms and then refetches. Resetting the counter drops any count still held by
		// earlier requests, so their late callbacks can push it below zero, which
		// cancelRefreshIfNecessary still treats as done.
		final Handler handler = new Handler();
		handler.postDelayed
				(
						new Runnable()
						{
							@Override
							public void run()
							{
								//UI refreshing happened because a foreground request was made from the user
								mPendingRequestsCount = 0;
								updateInformacionForContribuyente();
							}
						},
						100
				);
	}
	
	/**
	 * The agency ("dependencia") extra is added only when the user has one; the profile screen
	 * always gets the user.
	 */
	private void viewProfile(ContribuyenteMonotributista user)
	{
		//Tracking event.
		MonotributoFirebaseService.eventsWOParameters(TrackConstants.VIEW_PROFILE);

		Intent viewProfileActivity = new Intent(this, ViewProfileActivity.class);
		viewProfileActivity.putExtra(ViewProfileActivity.USER, user);
		if (user.getDependencia() != null)
		{
			viewProfileActivity.putExtra(ViewProfileActivity.DEPENDENCIA, user.getDependencia());
		}
		startActivity(viewProfileActivity);
	}
	
	private void viewAgency(ContribuyenteMonotributista user, boolean fromListItem)
	{
		//Track event
		MonotributoFirebaseService.eventsWOParameters(TrackConstants.VIEW_MY_AGENCY);

		// The helper may return null, for example when no agency intent can be built, and then
		// nothing opens. fromListItem becomes the CENTER_MAP_ON_USER extra.
		Intent viewAgencyInMapActvity = IntentHelper.viewAgencyForContribuyente(this, user);
		if (viewAgencyInMapActvity != null)
		{
			viewAgencyInMapActvity.putExtra(DependenciaMapActivity.CENTER_MAP_ON_USER, fromListItem);
			startActivity(viewAgencyInMapActvity);
		}
	}
	
	/**
	 * Wires the shortcuts that work the same for every user: the registration certificate, the
	 * billing app and the Monotributo portal.
	 */
	private void loadGenericUI()
	{
		//Universal accesses (Generic App URLs)
		findViewById(R.id.access_mi_constancia).setOnClickListener
		(
			new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					viewMiConstanciaDeInscripcion();
				}
			}
		);
		findViewById(R.id.access_billing_app).setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String packageName = getString(R.string.app_afip_packagename_facturador_movil);
					// The helper gives an intent that opens the billing app or leads to installing
					// it; a null result shows the general error toast.
					Intent launchApp = IntentHelper.intentForOpenningOrInstallApp(AuthenticatedMainActivity.this, packageName);
					
					if (launchApp != null)
					{
						startActivity(launchApp);
					}
					else
					{
						Toast.makeText(AuthenticatedMainActivity.this, getString(R.string.error_general), Toast.LENGTH_SHORT).show();
					}
				}
			}
		);
		
		findViewById(R.id.access_portal_monotributo).setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String wsURL = MonotributoConfig.getInstance().portalMonotributoURL(AuthenticatedMainActivity.this);
					
					Intent i = IntentHelper.viewURLInInternalBrowserIntent(getApplicationContext(), wsURL, getString(R.string.portal_monotributo));
					// Like the certificate page, the portal closes on an expired session but stays
					// open on a redirect to home.
					i.putExtra(InternalWebViewActivity.EXIT_ON_EXPIRED_SESSION, true);
					i.putExtra(InternalWebViewActivity.EXIT_ON_REDIRECTED_TO_HOME, false);
					startActivity(i);
				}
			}
		);
	}

	/**
	 * Same connectivity check as the external variant; the URL is logged as an internal-browser
	 * open with value 1 before launching.
	 */
	private void viewURLInInternalBrowser(String url, String title)
	{
		if (!hasInternetConnection())
		{
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
		else
		{
			//Analytics
			trackCustomEvent(TrackConstants.APP_OPEN_BROWSER, TrackConstants.INTERNAL_BROWSER, url, 1L);
			startActivity(IntentHelper.viewURLInInternalBrowserIntent(this, url, title));
		}
	}
	
	private void loadUserSpecificFragments()
	{
		// The debt and user-info requests start before the buttons are wired, so the cards begin
		// loading as soon as the screen is built.
		updateInformacionForContribuyente();

		findViewById(R.id.view_my_payment_action).setOnClickListener
				(
						new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								Log.d("AuthMain","Pago desde AuthMain");
								Obligaciones obligacion = null;
								if (mActiveUser.getProximoVencimiento() != null)
								{
									if ("obligacionActual".equals(mActiveUser.getProximoVencimiento().getObligacionId()) && mActiveUser.getObligacionActual() != null)
									{
										obligacion = mActiveUser.getObligacionActual();
									}
									else if (mActiveUser.getObligacionProximoPeriodo() != null)
									{
										obligacion = mActiveUser.getObligacionProximoPeriodo();
									}
								}
								else
								{
									if (mActiveUser.getObligacionActual() != null)
									{
										obligacion = mActiveUser.getObligacionActual();
									}
								}

								if (obligacion != null)
								{
									obligacion.getPagoMensual();
								}

								// A blank payment web-app URL, after trimming, shows a long error
								// toast. Otherwise the internal browser opens it with the callback
								// URL and the VEP operation, so the web view knows which callback
								// to watch for.
								String webappURL = MonotributoConfig.getInstance().getPagoMensualWebAPPURL(AuthenticatedMainActivity.this);

								if (webappURL.trim().isEmpty())
								{
									Toast.makeText(AuthenticatedMainActivity.this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
								}
								else
								{
									Intent pago = IntentHelper.viewURLInInternalBrowserIntent(AuthenticatedMainActivity.this, webappURL, getString(R.string.pago_mensual));
									pago.putExtra(InternalWebViewActivity.CALLBACK, CALLBACK_URL_WS);
									pago.putExtra(InternalWebViewActivity.CALLBACK_OPERATION, InternalWebViewActivity.OPERATION_VEP);
									startActivity(pago);
								}
							}
						}
				);
		
		findViewById(R.id.view_my_status).setOnClickListener
				(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// With no user held, a tap refetches instead of opening the status
								// screen.
								if (mActiveUser == null)
								{
									//If the currently retrieved user is null, then try updating his/her info.
									updateInformacionForContribuyente();
								}
								else
								{
									//If it's available, go for status.
									viewStatus(AuthenticatedMainActivity.this, mActiveUser);
								}
							}
						}
				);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any activity returning here flags a redraw, and the onResume that follows the result
		// performs it.
		mShouldUpdateUserInfo = true;
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateDeudaForContribuyente()
	{

		// The counter goes up and both the debt and credit cards switch to loading before the
		// request is sent, so the callbacks always have a matching decrement.
		synchronized (this)
		{
			mPendingRequestsCount++;

			View debtLoading = findViewById(R.id.view_my_debts_loading);
			debtLoading.setVisibility(View.VISIBLE);
			View creditLoading = findViewById(R.id.view_my_credits_loading);
			creditLoading.setVisibility(View.VISIBLE);
		}
		// Cleared before the request so the error state from an earlier failure does not linger
		// while the new one is pending.
		mDidFailtoGetDebt = false;

		MonotributoWS
				.getInstance((MonotributoApplication)getApplication())
				.getDeudaConsolidadaDeMonostributista
				(
					this,
					new MonotributoWS.DeudaMonotributistaListener()
					{
						@Override
						public void onResult(DeudaContribuyenteMonotributista deuda)
						{
							synchronized (this)
							{
								mPendingRequestsCount--;
								cancelRefreshIfNecessary();
							}

							// A null result or a non-empty error string counts as failure; the older
							// layout carries no error field (null), which is no error.
							if (deuda != null && (deuda.getError() == null || deuda.getError().equals("")))
							{
								mDidFailtoGetDebt = (deuda == null);
								mActiveUserDebt = deuda;
								// On this success path the failure flag is false, so the resume
								// redraw flag is cleared as well.
								mShouldUpdateUserInfo = mDidFailtoGetDebt;
							}
							else
							{
								// Any rejected response marks failure, drops the old debt and asks
								// for a redraw on the next resume.
								mDidFailtoGetDebt = true;
								mShouldUpdateUserInfo = true;
								mActiveUserDebt = null;
							}
							// Redraws the debt and credit cards on both paths, showing either the
							// amounts or the error view.
							updateUIMonotributistaDebtInformation();
						}
						
						@Override
						public void onRequestFailed(Exception exc, boolean dumpSession)
						{
							synchronized (this)
							{
								mPendingRequestsCount--;
								cancelRefreshIfNecessary();
							}

							// When the session must be dropped, the expired session is closed and
							// the cards are not redrawn.
							if (dumpSession)
							{
								closeExpiredSession();
							}
							else
							{
								//We failed to get debt, so show that instead
								mDidFailtoGetDebt = true;
								mShouldUpdateUserInfo = true;
								mActiveUserDebt = null;
								updateUIMonotributistaDebtInformation();
							}
						}
					}
				);
	}

	/**
	 * Uses at most zero rather than exactly zero, so a counter pushed negative by a reset in
	 * refreshUIContent still stops the spinner.
	 */
	private void cancelRefreshIfNecessary()
	{
		if (mPendingRequestsCount <= 0)
		{
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Starts the debt request, then reloads user info and due dates. Every one of the three
	 * callbacks decrements the counter once and refreshes the UI. Failures keep the old user and
	 * flag another reload on resume.
	 */
	private void updateInformacionForContribuyente()
	{
		// The debt request adds one to the counter, and this block adds a second one, so a full
		// update waits for two callbacks.
		updateDeudaForContribuyente();
		synchronized (this)
		{
			mPendingRequestsCount++;

			View paymentLoading = findViewById(R.id.view_my_payment_loading);
			paymentLoading.setVisibility(View.VISIBLE);
			// Shows the list's loading state; the fragment must already exist, which
			// loadDefaultFragments guarantees before this first runs.
			mVencimientosListFragment.setLoadingVencimientos();
		}

		MonotributoWS
				.getInstance((MonotributoApplication)getApplication())
				.getInformacionDeMonostributista
				(
						this,
						new MonotributoWS.InformacionMonotributistaListener()
						{
							@Override
							public void onResult(ContribuyenteMonotributista monotributista, ArrayList<VencimientoMonotributo> vencimientosMonotributo, JSONObject jsonResponse)
							{
								synchronized (this)
								{
									mPendingRequestsCount--;
									cancelRefreshIfNecessary();
								}

								// The response replaces the user as returned, and the due dates
								// are stored in sorted order before the redraw.
								mActiveUser = monotributista;
								mActiveUserVencimientos = VencimientoMonotributo.sortVencimientos(vencimientosMonotributo);

								mShouldUpdateUserInfo = false;
								updateUIMonotributistaInformation();
							}

							@Override
							public void onRequestFailed(Exception e, boolean dumpSession)
							{
								synchronized (this)
								{
									mPendingRequestsCount--;
									cancelRefreshIfNecessary();
								}

								if (dumpSession)
								{
									closeExpiredSession();
								}
								else
								{
									// The old user is kept and the card redrawn from it, then the
									// list fragment shows its error state; the next resume redraws
									// again.
									mShouldUpdateUserInfo = true;
									updateUIMonotributistaInformation();
									if (mVencimientosListFragment != null)
									{
										mVencimientosListFragment.errorGettingVencimientos();
									}
								}
							}

							// The error code, message and adhesion flag are not used here; this
							// path does the same as a non-session failure.
							@Override
							public void onError(String errorCode, String errorMessage, boolean adhesionAlImpuesto)
							{
								synchronized (this)
								{
									mPendingRequestsCount--;
									cancelRefreshIfNecessary();
								}

								mShouldUpdateUserInfo = true;
								updateUIMonotributistaInformation();
								if (mVencimientosListFragment != null)
								{
									mVencimientosListFragment.errorGettingVencimientos();
								}
							}
						}
				);
		
	}
	
	/**
	 * Derives the payment card values from the user. The amount and category come from the current
	 * obligation, with the category falling back to the "autonomo" one. If the next due date names
	 * the current obligation, the amount and period come from it; otherwise the next-period
	 * obligation supplies amount, period and category.
	 */
	private void updateUIMonotributistaInformation()
	{
		TextView monthAmount = findViewById(R.id.view_my_payment_month_amount);
		TextView monthInformation = findViewById(R.id.view_my_payment_month);
		TextView category = findViewById(R.id.view_my_status_category);
		TextView categoryServices = findViewById(R.id.view_my_status_category_services);
		View monthPaymentLoading = findViewById(R.id.view_my_payment_loading);
		View monthPaymentError = findViewById(R.id.view_my_payment_error);
		View statusAction = findViewById(R.id.view_my_status_action);
		
		// Null only when no user is held. With a user it starts at 0.00, which is never null, so
		// the amount alone never forces the loading state.
		Double pagoMensual = null;
		// Starts empty; with a next due date it takes that date's period before an obligation may
		// replace it.
		String periodo = "";
		String categoriaMonotributo = null, servicios = null;
		
		if (mActiveUser != null)
		{
			pagoMensual = 0.00;
			Obligaciones obligacionActual = mActiveUser.getObligacionActual();
			Obligaciones obligacionProximoPeriodo = mActiveUser.getObligacionProximoPeriodo();

			if (obligacionActual != null)
			{
				pagoMensual = obligacionActual.getPagoMensual();
				if (obligacionActual.getImpositiva() != null)
				{
					categoriaMonotributo = obligacionActual.getImpositiva().getCategoria();
				}
				if (categoriaMonotributo == null && obligacionActual.getAutonomo() != null)
				{
					categoriaMonotributo = obligacionActual.getAutonomo().getCategoria();
				}
			}

			if (mActiveUser.getProximoVencimiento() != null)
			{
				periodo = mActiveUser.getProximoVencimiento().getPeriodo();
				if ("obligacionActual".equals(mActiveUser.getProximoVencimiento().getObligacionId()) && mActiveUser.getObligacionActual() != null)
				{
					pagoMensual = mActiveUser.getObligacionActual().getPagoMensual();
					periodo = mActiveUser.getObligacionActual().getPeriodo();
				}
				else if (obligacionProximoPeriodo != null)
				{
					pagoMensual = obligacionProximoPeriodo.getPagoMensual();
					periodo = obligacionProximoPeriodo.getPeriodo();
					if (obligacionProximoPeriodo.getImpositiva() != null)
					{
						categoriaMonotributo = obligacionProximoPeriodo.getImpositiva().getCategoria();
					}
					if (categoriaMonotributo == null && obligacionProximoPeriodo.getAutonomo() != null)
					{
						categoriaMonotributo = obligacionProximoPeriodo.getAutonomo().getCategoria();
					}
				}
			}
		}
		
		
		// Splits off the part after the first space as the services text. Example: "B Locaciones"
		// gives category "B" and services "Locaciones" trimmed and camel-cased. A single word such
		// as "B" leaves services null, and the card then stays in its loading state.
		if (categoriaMonotributo != null)
		{
			//Try to break Categoria into categoria and servicios
			String[] tmp = categoriaMonotributo.split(" ");
			if (tmp.length > 1)
			{
				servicios = categoriaMonotributo.substring(categoriaMonotributo.indexOf(" "));
				servicios = ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(servicios.trim());
			}
			categoriaMonotributo = tmp[0];
		}
		
		// Placeholders are written first so stale values never remain when the card ends in the
		// error or loading state.
		monthAmount.setText("-");
		category.setText("-");
		categoryServices.setText("-");
		
		// There are three states: no user shows the error view, any missing amount, category or
		// services shows loading, and only complete data shows the values and the status action.
		if (mActiveUser == null)
		{
			monthPaymentError.setVisibility(View.VISIBLE);
			monthPaymentLoading.setVisibility(View.GONE);
			statusAction.setVisibility(View.GONE);
		}
		else if (pagoMensual == null || categoriaMonotributo == null || servicios == null)
		{
			monthPaymentError.setVisibility(View.GONE);
			monthPaymentLoading.setVisibility(View.VISIBLE);
			statusAction.setVisibility(View.GONE);
		}
		else
		{
			monthPaymentError.setVisibility(View.GONE);
			monthPaymentLoading.setVisibility(View.GONE);
			statusAction.setVisibility(View.VISIBLE);

			// Formats with the Spanish locale, always showing the decimal comma with at least two
			// decimals and one integer digit. Example: 12345.5 becomes "12.345,50" and 0 becomes
			// "0,00".
			NumberFormat format = NumberFormat.getInstance(new Locale("es", "ES"));
			if (format instanceof DecimalFormat)
			{
				((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
				format.setMinimumFractionDigits(2);
				format.setMinimumIntegerDigits(1);
			}
			
			monthAmount.setText(getString(R.string.importe_mensual_label, format.format(pagoMensual)));
			monthInformation.setText(periodo);
			category.setText(categoriaMonotributo.trim());
			categoryServices.setText(servicios.trim());
		}
		
		// The list fragment receives the stored due dates on every redraw, even when they are
		// null.
		if (mVencimientosListFragment != null)
		{
			mVencimientosListFragment.setVencimientosMonotributo(mActiveUserVencimientos);
		}
	}
	
	/**
	 * Redraws both the debt and the credit card from mDidFailtoGetDebt and mActiveUserDebt: a
	 * failure shows the error, a null debt without a failure shows loading, and otherwise both
	 * show amounts with the response date.
	 */
	private void updateUIMonotributistaDebtInformation()
	{
		TextView debtAmount = findViewById(R.id.view_my_debts_amount);
		TextView debtUpdateInformation = findViewById(R.id.view_my_debts_update);
		View debtLoading = findViewById(R.id.view_my_debts_loading);
		View debtError = findViewById(R.id.view_my_debts_error);
		
		// Texts are cleared first so a failure or loading state never shows the previous amounts.
		debtAmount.setText("");
		debtUpdateInformation.setText("");
		
		if (mDidFailtoGetDebt)
		{
			debtError.setVisibility(View.VISIBLE);
			debtLoading.setVisibility(View.GONE);
		}
		else if (mActiveUserDebt == null)
		{
			debtError.setVisibility(View.GONE);
			debtLoading.setVisibility(View.VISIBLE);
		}
		else
		{
			debtError.setVisibility(View.GONE);
			debtLoading.setVisibility(View.GONE);

			NumberFormat format = NumberFormat.getInstance(new Locale("es", "ES"));
			if (format instanceof DecimalFormat)
			{
				((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
				format.setMinimumFractionDigits(2);
				format.setMinimumIntegerDigits(1);
			}

			// The debt card shows the total owed, and the credit card below shows the total
			// balance in favor from the same response, with the same date.
			debtAmount.setText(getString(R.string.amount, format.format(mActiveUserDebt.getMontoDeudaTotal())));
			debtUpdateInformation.setText(getString(R.string.al_fecha, mActiveUserDebt.getFormattedDate()));
		}

		TextView creditAmount = findViewById(R.id.view_my_credits_amount);
		TextView creditUpdateInformation = findViewById(R.id.view_my_credits_update);
		View creditLoading = findViewById(R.id.view_my_credits_loading);
		View creditError = findViewById(R.id.view_my_credits_error);

		creditAmount.setText("");
		creditUpdateInformation.setText("");

		//On failure only the debt error view is shown
		if (mDidFailtoGetDebt)
		{
			creditError.setVisibility(View.GONE);
			creditLoading.setVisibility(View.GONE);
		}
		else if (mActiveUserDebt == null)
		{
			creditError.setVisibility(View.GONE);
			creditLoading.setVisibility(View.VISIBLE);
		}
		else
		{
			creditError.setVisibility(View.GONE);
			creditLoading.setVisibility(View.GONE);

			NumberFormat format = NumberFormat.getInstance(new Locale("es", "ES"));
			if (format instanceof DecimalFormat)
			{
				((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
				format.setMinimumFractionDigits(2);
				format.setMinimumIntegerDigits(1);
			}

			creditAmount.setText(getString(R.string.amount, format.format(mActiveUserDebt.getMontoSaldoAFavorTotal())));
			creditUpdateInformation.setText(getString(R.string.al_fecha, mActiveUserDebt.getFormattedDate()));
		}

		// The note about the debt is hidden only while the fetch is in a failed state.
		findViewById(R.id.message_about_debt).setVisibility(mDidFailtoGetDebt ? View.GONE : View.VISIBLE);
	}
		
	
	private void loadDefaultFragments()
	{
		// Both fragments are added with replace, so a recreate swaps in fresh instances instead of
		// stacking them. The list fragment is set to loading before the transaction commits.
		FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
		mVencimientosListFragment = VencimientoItemFragment.newInstance();
		mVencimientosListFragment.setLoadingVencimientos();
		ftr.replace(R.id.fragment_vencimientos_list, mVencimientosListFragment);
		// The agency card is built from the user held at creation; later user updates are not
		// passed to it here.
		ftr.replace(R.id.fragment_view_agencia, MainUserAgencyFragment.newInstance(mActiveUser));
		ftr.commit();
	}
	
	@Override
	public void OnVencimientoMonotributoSelectedFromVencimientosList(VencimientoMonotributoListItem vencimientoMonotributoListItem, final ArrayList<VencimientoMonotributo> allVencimientos)
	{
		VencimientoMonotributo vencimiento = vencimientoMonotributoListItem.getVencimientoMonotributo();
		// Tax id 9998 opens Mi Categoria, or the Monotributo portal when the session user has
		// blocking deviations.
		if (vencimiento.getIdImpuesto() == VencimientoMonotributo.ID_IMPUESTO_MI_CATEGORIA)
		{
			//Redirect to Mi Categoria or Portal Monotributo
			
			Intent i = null;
			// The blocking-deviation check reads the user from the live session, not mActiveUser;
			// with no session it opens Mi Categoria.
			ContribuyenteMonotributista monotributistLoggedOn = Session.getInstance() != null ? Session.getInstance().getUser() : null;
			if (monotributistLoggedOn != null && monotributistLoggedOn.isDesviosBloqueantes())
			{
				i = IntentHelper.viewURLInInternalBrowserIntent(
						getApplicationContext(),
						MonotributoConfig.getInstance().portalMonotributoURL(this),
						getString(R.string.portal_monotributo)
					);
			}
			else
			{
				i = IntentHelper.viewURLInInternalBrowserIntent(
						getApplicationContext(),
						MonotributoConfig.getInstance().miCategoriaURL(this),
						getString(R.string.mi_categoria)
					);
			}
			// Both category pages close on an expired session but not on a redirect to home, the
			// same flags the portal shortcut uses.
			i.putExtra(InternalWebViewActivity.EXIT_ON_REDIRECTED_TO_HOME, false);
			i.putExtra(InternalWebViewActivity.EXIT_ON_EXPIRED_SESSION, true);
			startActivity(i);
		}
		else if (VencimientoMonotributo.mustPresentDocumentation(vencimiento))
		{
			//Redirect to info
			String constanciaDePresentacionURL = vencimiento.getInfoLink();
			// The info link page opens in the internal browser and is told not to close on an
			// expired session.
			Intent i = IntentHelper.viewURLInInternalBrowserIntent(getApplicationContext(), constanciaDePresentacionURL, getString(R.string.informacion));
			i.putExtra(InternalWebViewActivity.EXIT_ON_EXPIRED_SESSION, false);
			startActivity(i);
		}
		else
		{
			Intent addEvent = IntentHelper.sendVencimientoMonotributoToCalendarAppIntent(this, vencimiento);
			startActivity(addEvent);	
		}
	}

	@Override
	public void loadVencimientosMonotributo()
	{
		// Shows the list's loading state at once, then refetches after 2000 ms. Unlike a
		// pull-to-refresh, the counter is not reset here.
		mVencimientosListFragment.setLoadingVencimientos();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateInformacionForContribuyente();
			}
		}, 2000);
	}

	@Override
	public void onUserAgencyFragmentInteraction(String action)
	{
		// SEARCH_AGENCY opens the agency search when the helper returns an intent.
		// REQUEST_APPOINTMENT opens the appointment page. Any other action opens the user's agency
		// map, centered on the user only for USER_ON_MAP.
		if (MainUserAgencyFragment.SEARCH_AGENCY.equals(action))
		{
			Intent showAgenciesActivity = IntentHelper.searchAgencyForContribuyente(this, mActiveUser);
			if (showAgenciesActivity != null)
			{
				startActivity(showAgenciesActivity);
			}
		}
		else if (MainUserAgencyFragment.REQUEST_APPOINTMENT.equals(action))
		{
			viewURLInInternalBrowser(ServicesURL.getMicrositioTurnoWebAppURL(this, String.valueOf(mActiveUser.getIdPersona())),
									 getString(R.string.obtener_turno_en_agencia));
		}
		else
		{
			viewAgency(mActiveUser, MainUserAgencyFragment.USER_ON_MAP.equals(action));
		}
	}

	@Override
	public String screenName() {
		return "loggedin_main";
	}
}
