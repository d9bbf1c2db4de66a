/*
 * Runs the home screen shown when there is no session. onCreate builds the toolbar and drawer,
 * then loads the service buttons, starts the banner request, prepares the sign-in fragment and
 * configures the rating prompt. Once slides exist, onStart and onStop start and stop the
 * carousel's auto-cycling. Sign-in results arrive through the fragment's listener callbacks and
 * are handled on the UI thread; on success the session and user are stored before the signed-in
 * home opens. Drawer items, banner taps and adapter buttons all end in the two browser helpers at
 * the bottom, which check the connection first.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.AuthenticatedMainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.adapter.NoAuthBottonRecyclerAdapter;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.TrackConstants;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.daimajia.androidimageslider.TwoImagesSliderView;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.ResponseErrorListener;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.ResponseListener;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.StringRequest;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.ConstanciaInscripcionHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.ConstatacionComprobantesHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.IntentHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.AppAction;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.ButtonElement;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.internal.seginfo.fragments.AuthAFIPFragment;
import ar.gob.telvizo.mobile.android.kickstart.activities.BaseAppCompatActivity;
import ar.gob.telvizo.mobile.android.kickstart.activities.webview.InternalWebViewActivity;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.material.navigation.NavigationView;
import com.morsebyte.shailesh.twostagerating.FeedbackReceivedListener;
import com.morsebyte.shailesh.twostagerating.FeedbackWithRatingReceivedListener;
import com.morsebyte.shailesh.twostagerating.Settings;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public home, shown without a session: banner carousel, the four public service buttons, a
 * drawer of public services, and sign-in with Clave Fiscal through AuthAFIPFragment. A successful
 * sign-in opens AuthenticatedMainActivity on top of this screen, so logging out there returns
 * here.
 */
public class MainActivity extends BaseAppCompatActivity
                          implements NavigationView.OnNavigationItemSelectedListener,
                                     NoAuthBottonRecyclerAdapter.onAdapterInteractionListener,
                                     AuthAFIPFragment.OnLoginFragmentListener
{
	/** Intent extra read by AuthenticatedMainActivity. */
	private static final String ACTIVE_USER = "active_user";
	/**
	 * Method name sent with the login analytics event on a successful sign-in.
	 */
	private static final String LOGIN_METHOD = "Clave Fiscal";

	private NavigationView mNavigationView;
	private View mLoginBaseView;
	private AuthAFIPFragment mAuthFragment;
	private SliderLayout mCarousel;
	/**
	 * Set only after showBanners adds slides, so onStart never cycles an empty or still-loading
	 * carousel.
	 */
	private boolean mCarouselHasSlides;
	/**
	 * Built in setupAppRatingRequest during onCreate; the drawer's rate item shows it.
	 */
	private TwoStageRate mRatingPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		// Must be set before getSupportActionBar() is used below.
		setSupportActionBar(toolbar);
		// The drawer icon is a vector drawable tinted white to match the white title. If it cannot
		// be created, the toggle keeps its default icon.
		VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_menu_black_48dp, getTheme());
		if (upArrow != null)
		{
			DrawableCompat.setTint(upArrow, Color.WHITE);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}
		toolbar.setTitleTextColor(Color.WHITE);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Ties the toolbar's button to the drawer so the button opens and closes it.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle
				(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		// Makes the toggle's icon match the drawer's current open or closed state.
		toggle.syncState();

		mNavigationView = findViewById(R.id.nav_view);
		mNavigationView.setNavigationItemSelectedListener(this);
		// Needs mNavigationView, which is assigned just above.
		setAppVersion();

		loadButtons();
		loadBanners();
		setupLogin();
		setupAppRatingRequest();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// On the first start the banner request is usually still running, so nothing cycles.
		// Cycling resumes here only after banners were loaded.
		if (mCarouselHasSlides)
		{
			mCarousel.startAutoCycle();
		}
	}

	@Override
	protected void onStop()
	{
		// The slider's cycling timer holds the activity; it is stopped while not visible.
		if (mCarousel != null)
		{
			mCarousel.stopAutoCycle();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back closes an open drawer first; only with the drawer closed does it leave the screen.
		if (drawer.isDrawerOpen(GravityCompat.START))
		{
			drawer.closeDrawer(GravityCompat.START);
		}
		else
		{
			super.onBackPressed();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Public service buttons
	// ---------------------------------------------------------------------------------------------

	private void loadButtons()
	{
		RecyclerView botonera = findViewById(R.id.botonera);
		botonera.setLayoutManager(new LinearLayoutManager(this));
		botonera.setNestedScrollingEnabled(false);
		// The button list comes from ButtonElement's header items. This activity is both the
		// context and the adapter's interaction listener.
		List<ButtonElement> buttons = Arrays.asList(ButtonElement.getHeatherItems(this));
		botonera.setAdapter(new NoAuthBottonRecyclerAdapter(this, buttons, this));
	}

	@Override
	public void gotoUrl(String url, String titulo)
	{
		// Adapter callback: the page opens in the in-app browser under the given title.
		viewURLInInternalBrowser(url, titulo);
	}

	@Override
	public void gotoExternalUrl(String url, String titulo)
	{
		// The external browser has no title, so the title argument is not used.
		viewURLInExternalBrowser(url);
	}

	// ---------------------------------------------------------------------------------------------
	// Banner carousel
	// ---------------------------------------------------------------------------------------------

	/**
	 * Fetches the banner JSON of the default environment and fills the carousel with one
	 * TwoImagesSliderView per entry. The loading view shows until the answer arrives; on any
	 * failure, or with no usable entry, the whole banner area is hidden.
	 */
	private void loadBanners()
	{
		mCarousel = findViewById(R.id.carousel_view);
		// INVISIBLE rather than GONE keeps the carousel's space in the layout while the loading
		// view shows.
		mCarousel.setVisibility(View.INVISIBLE);

		StringRequest request = new StringRequest(Request.Method.GET, Environment.getDefaultInstance().getBanner(),
				new ResponseListener<String>()
				{
					@Override
					public void onResponse(int statusCode, String body, List<Header> headers, String file)
					{
						try
						{
							// Parse failures and slide setup failures alike reach the catch. They
							// are logged through the Firebase service and the banner area is
							// hidden.
							showBanners(slidesFromJson(body));
						}
						catch (Exception e)
						{
							MonotributoFirebaseService.logException(e);
							showBannerFailed();
						}
					}
				},
				new ResponseErrorListener()
				{
					@Override
					public void onErrorResponse(int statusCode, VolleyError error)
					{
						// Network and HTTP errors hide the banner area without logging.
						showBannerFailed();
					}
				});
		// Added to the application's shared request queue; the listeners above run when the answer
		// arrives, after onCreate has returned.
		MonotributoApplication.getInstance().getRequestQueue().add(request.getVolleyRequest());
	}

	/**
	 * The body is an array of banners named after the slider's setters: backUrl, frontUrl,
	 * backgroundColor and clickUrl. The app's Picasso is set before the slide binds its images.
	 */
	private List<TwoImagesSliderView> slidesFromJson(String body) throws JSONException
	{
		List<TwoImagesSliderView> slides = new ArrayList<>();
		// Throws JSONException when the body is not a JSON array or an entry is not an object; the
		// caller catches both.
		JSONArray banners = new JSONArray(body);
		for (int i = 0; i < banners.length(); i++)
		{
			JSONObject banner = banners.getJSONObject(i);
			TwoImagesSliderView slide = new TwoImagesSliderView(this);
			slide.setPicasso(MonotributoApplication.getInstance().getPicasso());
			slide.setBackUrl(stringOrNull(banner, "backUrl"));
			slide.setFrontUrl(stringOrNull(banner, "frontUrl"));
			slide.setBackgroundColor(stringOrNull(banner, "backgroundColor"));
			slide.setClickUrl(stringOrNull(banner, "clickUrl"));
			slide.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener()
			{
				@Override
				public void onSliderClick(BaseSliderView slider)
				{
					// The URL is read back from the tapped slide. A missing or empty click URL
					// makes the tap do nothing.
					String url = ((TwoImagesSliderView) slider).getClickURL();
					if (!TextUtils.isEmpty(url))
					{
						// The banner page opens in the in-app browser, titled with the app's name.
						viewURLInInternalBrowser(url, AppUtils.getAppName(MainActivity.this));
					}
				}
			});
			slides.add(slide);
		}
		return slides;
	}

	/** A missing value gives null, which the slider skips. */
	private static String stringOrNull(JSONObject json, String key)
	{
		// isNull is true both for an absent key and for an explicit JSON null. optString runs only
		// for present values and turns them into text, so the number 5 gives "5".
		return json.isNull(key) ? null : json.optString(key);
	}

	private void showBanners(List<TwoImagesSliderView> slides)
	{
		// A valid but empty array counts as a failure and hides the banner area.
		if (slides.isEmpty())
		{
			showBannerFailed();
			return;
		}
		for (TwoImagesSliderView slide : slides)
		{
			mCarousel.addSlider(slide);
		}
		// Marks the carousel as filled so later onStart calls resume cycling.
		mCarouselHasSlides = true;
		findViewById(R.id.carousel_loading_view).setVisibility(View.GONE);
		mCarousel.setVisibility(View.VISIBLE);
	}

	private void showBannerFailed()
	{
		findViewById(R.id.carousel_loading_view).setVisibility(View.GONE);
		// Hides the whole banner base rather than just the carousel, so no empty space is left
		// behind.
		findViewById(R.id.banner_base_view).setVisibility(View.GONE);
	}

	// ---------------------------------------------------------------------------------------------
	// Sign in
	// ---------------------------------------------------------------------------------------------

	/**
	 * The sign-in fragment lives in login_fragment inside login_base_view, which stays hidden
	 * until the Clave Fiscal button is pressed. A recreated activity finds the fragment the
	 * FragmentManager restored instead of adding a second one.
	 */
	private void setupLogin()
	{
		mLoginBaseView = findViewById(R.id.login_base_view);

		// After recreation the fragment manager has already restored the fragment into this
		// container, so it is looked up by container id.
		mAuthFragment = (AuthAFIPFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
		if (mAuthFragment == null)
		{
			// On a fresh start the fragment is created for the default environment.
			mAuthFragment = AuthAFIPFragment.newInstance(Environment.getDefaultInstance());
			// Replace leaves at most one fragment in the container even if one were present.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.login_fragment, mAuthFragment)
					.commit();
		}

		findViewById(R.id.login_clave_fiscal).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performLogin();
			}
		});
		findViewById(R.id.cancel_login_base_view).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideLogin();
			}
		});
	}

	private void performLogin()
	{
		// The container becomes visible before the fragment starts its login. It stays visible
		// until a success, a redirect to adhesión, or a cancel hides it.
		mLoginBaseView.setVisibility(View.VISIBLE);
		mAuthFragment.performLogin();
	}

	private void hideLogin()
	{
		// Only the container hides; the fragment stays added and is reused the next time the
		// button is pressed.
		mLoginBaseView.setVisibility(View.GONE);
	}

	/**
	 * Page-loading callbacks from the fragment need no reaction on this screen.
	 */
	@Override
	public void onWebPageDidStartLoading()
	{
	}

	@Override
	public void onWebPageDidFinishLoading()
	{
	}

	/**
	 * The fragment may call back from a worker thread, so the work is posted to the UI thread.
	 * The user is built from the profile JSON the same way MonotributoWS builds it.
	 */
	@Override
	public void onAuthenticationSuccess(final JSONObject pAuthData)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ContribuyenteMonotributista user = ContribuyenteMonotributista.fromJSONObject(MainActivity.this, pAuthData);

				// The session is set and the user id recorded before the signed-in activity
				// starts, so both are in place when it opens.
				Session.setDefault(new Session(user));
				// The user id is stored in the preferences as a string.
				AppPreferences.getInstance(MainActivity.this).addNewUser(String.valueOf(user.getIdPersona()));
				MonotributoFirebaseService.loginEvent(LOGIN_METHOD, true);

				hideLogin();
				Intent authenticatedMain = new Intent(MainActivity.this, AuthenticatedMainActivity.class);
				// The user goes under the extra key the signed-in home reads. This screen is not
				// finished, so it stays below.
				authenticatedMain.putExtra(ACTIVE_USER, user);
				startActivity(authenticatedMain);
			}
		});
	}

	/**
	 * For a taxpayer not adhered to the monotributo (error MOB003) the adhesión page is offered;
	 * any other failure is shown as a message while the fragment shows its retry view.
	 */
	@Override
	public void onAuthenticationFailed(final String pErrorMessage, final boolean pRedirectToAdhesionAlImpuesto)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the adhesión branch hides the login container; on other failures it stays
				// up with the fragment's own view.
				if (pRedirectToAdhesionAlImpuesto)
				{
					hideLogin();
					new AlertDialog.Builder(MainActivity.this)
							.setTitle(R.string.adhesion_al_monotributo_one_line)
							.setMessage(R.string.no_estas_adherido_al_impuesto_queres_adherirte)
							.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Yes opens the adhesión page outside the app; No only closes
									// the dialog.
									viewURLInExternalBrowser(Environment.getDefaultInstance().getMonotributoAdhesionURL());
								}
							})
							.setNegativeButton(R.string.no, null)
							.show();
				}
				else
				{
					// A null or empty message from the fragment falls back to the default login
					// error text.
					String message = !TextUtils.isEmpty(pErrorMessage) ? pErrorMessage : getString(R.string.default_login_error);
					Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Drawer
	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Each branch logs an analytics event and opens its target. Leaving the switch closes the
		// drawer and reports the item as handled; an early return skips both.
		switch (item.getItemId())
		{
			case R.id.view_agencies:
				MonotributoFirebaseService.eventsWOParameters(TrackConstants.VIEW_AGENCIES);
				startActivity(new Intent(this, DependenciaMapActivity.class));
				break;
			case R.id.search_agency:
				MonotributoFirebaseService.eventsWOParameters("Search Agency");
				// A null contribuyente opens the agency search without a user.
				startActivity(IntentHelper.searchAgencyForContribuyente(this, null));
				break;
			case R.id.view_constatacion_comprobantes:
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_CONSTATACION_DE_COMPROBANTES);
				// Returning here keeps the drawer open after the toast.
				if (!hasInternetConnection())
				{
					Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
					return true;
				}
				ConstatacionComprobantesHelper.viewConstatacionDeComprobantesChooser(this);
				break;
			case R.id.view_constancia_inscripcion:
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_CONSTANCIA_INSCRIPCION);
				if (!hasInternetConnection())
				{
					Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
					return true;
				}
				ConstanciaInscripcionHelper.downloadConstanciaDeInscripcion(this);
				break;
			case R.id.view_micrositio:
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_MICROSITE);
				viewURLInInternalBrowser(getResources().getString(R.string.monotributo_microsite_url), AppUtils.getAppName(this));
				break;
			case R.id.view_help:
				MonotributoFirebaseService.serviceEvent(TrackConstants.VIEW_FAQ);
				viewURLInInternalBrowser(getResources().getString(R.string.consultas_url), getString(R.string.consultas_y_preguntas_frecuentes));
				break;
			case R.id.share_app:
				// The helper may return null; nothing opens then, but the drawer still closes.
				Intent shareIntent = AppAction.intentForActionID(this, AppAction.SHARE_THIS_APP);
				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
				break;
			case R.id.rate_this_app:
				// The prompt was configured in onCreate, so it is ready whenever this item is
				// chosen.
				mRatingPrompt.showRatePromptDialog();
				break;
			case R.id.politicas_privacidad:
				// The privacy policy opens outside the app.
				viewURLInExternalBrowser("https://www.telvizo.gob.ar/celular/apps/politicas-privacidad/default.asp");
				break;
			case R.id.app_version:
				return false;
			case R.id.copyright:
				return false;
			default:
				// Unknown items just close the drawer.
				break;
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	private void setAppVersion()
	{
		Menu navigationMenu = mNavigationView.getMenu();
		MenuItem versionItem = navigationMenu.findItem(R.id.app_version);
		if (versionItem != null)
		{
			// The version string resource is filled with the installed app version.
			versionItem.setTitle(getResources().getString(R.string.version, AppUtils.getAppVersion(this)));
		}
	}

	/**
	 * Same prompt texts and store as the signed-in home. Here it is only shown from the drawer,
	 * never on its own.
	 */
	private void setupAppRatingRequest()
	{
		mRatingPrompt = TwoStageRate.with(this);
		mRatingPrompt.setThresholdRating(2);
		mRatingPrompt.resetOnDismiss(true);
		mRatingPrompt.setShowAppIcon(true);

		mRatingPrompt.setRatePromptTitle(getString(R.string.te_gusta_mi_monotributo_app_title))
					 .setRatePromptLaterText(getString(R.string.rating_preguntar_mas_tarde))
					 .setRatePromptNeverText(getString(R.string.rating_no_volver_a_preguntar))
					 .setRatePromptDismissible(true);

		mRatingPrompt.setConfirmRateDialogTitle(getString(R.string.rating_gracias))
					 .setConfirmRateDialogDescription(getString(R.string.rating_enviar_feedback_description))
					 .setConfirmRateDialogNegativeText(getString(R.string.rating_no_gracias))
					 .setConfirmRateDialogPositiveText(getString(R.string.rating_si))
					 .setConfirmRateDialogDismissible(true);

		// The feedback dialog is the only stage made non-dismissible; the user must pick send or
		// decline.
		mRatingPrompt.setFeedbackDialogTitle(getString(R.string.rating_contanos_title))
					 .setFeedbackDialogDescription(getString(R.string.rating_contanos_description))
					 .setFeedbackDialogPositiveText(getString(R.string.rating_enviar_feedback))
					 .setFeedbackDialogNegativeText(getString(R.string.rating_no_gracias))
					 .setFeedbackDialogDismissible(false);

		mRatingPrompt.setStoreType(Settings.StoreType.GOOGLEPLAY);

		// Both feedback listeners only thank the user; the feedback text and the rating are not
		// used here.
		mRatingPrompt.setFeedbackReceivedListener(new FeedbackReceivedListener()
		{
			@Override
			public void onFeedbackReceived(String feedback)
			{
				Toast.makeText(MainActivity.this, getString(R.string.gracias_por_feedback), Toast.LENGTH_SHORT).show();
			}
		});

		mRatingPrompt.setFeedbackWithRatingReceivedListener(new FeedbackWithRatingReceivedListener()
		{
			@Override
			public void onFeedbackReceived(float rating, String feedback)
			{
				Toast.makeText(MainActivity.this, getString(R.string.gracias_por_feedback), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Web pages
	// ---------------------------------------------------------------------------------------------

	/**
	 * There is no session on this screen, so the internal browser must not close on the
	 * expired-session check.
	 */
	private void viewURLInInternalBrowser(String url, String title)
	{
		// Without a connection only a toast shows and nothing opens.
		if (!hasInternetConnection())
		{
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The browser-open event is logged with the URL as its label and a value of 1.
			trackCustomEvent(TrackConstants.APP_OPEN_BROWSER, TrackConstants.INTERNAL_BROWSER, url, 1L);
			Intent i = IntentHelper.viewURLInInternalBrowserIntent(this, url, title);
			i.putExtra(InternalWebViewActivity.EXIT_ON_EXPIRED_SESSION, false);
			startActivity(i);
		}
	}

	/**
	 * The extra matters only when no browser is installed and the helper falls back to the
	 * internal one.
	 */
	private void viewURLInExternalBrowser(String url)
	{
		if (!hasInternetConnection())
		{
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
		else
		{
			trackCustomEvent(TrackConstants.APP_OPEN_BROWSER, TrackConstants.EXTERNAL_BROWSER, url, 1L);
			// Opens the URL outside the app through the helper's intent.
			Intent i = IntentHelper.viewURLInExternalBrowserIntent(this, url);
			i.putExtra(InternalWebViewActivity.EXIT_ON_EXPIRED_SESSION, false);
			startActivity(i);
		}
	}

	@Override
	public void onConnectionStatusChanged(boolean connected)
	{
		// Only losing the connection is announced; regaining it shows nothing.
		if (!connected)
		{
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String screenName()
	{
		// Screen name this activity returns to its base class.
		return "main";
	}
}
