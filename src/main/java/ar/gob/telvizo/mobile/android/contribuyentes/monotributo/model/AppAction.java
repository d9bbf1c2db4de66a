package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.IntentHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.ServicesURL;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

/**
 * Class for defining an Action that can be performed with this TRIBoard title.
 */
public class AppAction implements Parcelable
{
	/**
	 * Not used.
	 */
	private static final String PREDEFINED_ACTION = "predefined_action";
	/**
	 * Action for viewing Mi Agencia using the Dependency info saved in the cache
	 */
	public static final String MI_AGENCIA = "MI_AGENCIA";
	
	/**
	 * Launches the MiAFIP app if installed.
	 * Otherwise it opens the MiAFIP play store into a web browser.
	 */
	public static final String APP_MI_AFIP = "APP_MI_AFIP";
	
	/**
	 * Action for the DataFiscal app.
     *
     * No data required
	 */
	public static final String APP_DATA_FISCAL = "APP_DATA_FISCAL";
	
	/**
	 * Launches the Sinceramiento Fiscal app if installed.
	 * Otherwise it opens the Sinceramiento Fiscal play store into a web browser.
     *
     * No data required
	 */
	public static final String APP_SINCERAMIENTO_FISCAL = "APP_SINCERAMIENTO_FISCAL";
	
	/**
	 * Shares this app in other apps in the system.
	 *
     * No data required
	 */
	public static final String SHARE_THIS_APP = "SHARE_THIS_APP";
	
	/*
     * Monotributistas  
     */
	
	/**
	 * Opens Monotriburo recategorizacion micrositio link in other apps in the system.
	 *
     * No data required
	 */
	public static final String INFO_RECATEGORIZACION = "INFO_RECATEGORIZACION";

	/**
	 * Opens Monotriburo puerta a puerta link in other apps in the system.
	 *
     * No data required
	 */
	public static final String SITIO_PUERTA_A_PUERTA = "SITIO_PUERTA_A_PUERTA";
	
	/**
	 * Opens Monotriburo Viajeros Micrositio link in other apps in the system.
	 *
     * No data required
	 */
	public static final String SITIO_VIAJEROS = "SITIO_VIAJEROS";
	
	/**
	 * Open Adhesion link in other apps in the system.
	 *
     * No data required
	 */
	public static final String INSCRIPCION_MONOTRIBUTO = "INSCRIPCION_MONOTRIBUTO";
	
	/**
	 * Opens 'Empleadores casas particulares' Micrositio link in other apps in the system.
	 *
     * No data required
	 */
	public static final String SITIO_EMPLEADOS_CASAS_PART = "SITIO_EMPLEADOS_CASAS_PART";
	
	/**
	 * Opens Trabajadores En Relacion De Dependencia Micrositio link in other apps in the system.
	 *
     * No data required
	 */
	public static final String SITIO_EMPLEADOS_REL_DEP = "SITIO_EMPLEADOS_REL_DEP";
	
	/**
	 * Opens Sinceramiento Fiscal Empleadores Micrositio link in other apps in the system.
	 *
     * No Data Required
	 */
	public static final String SITIO_SINCERAMIENTO_FISCAL = "SITIO_SINCERAMIENTO_FISCAL";
    
    /**
     * Menu item that redirects to the Agencies section.
     */
    public static final String SACAR_TURNO_EN_AGENCIA = "SACAR_TURNO_EN_AGENCIA";

    /*
     * Percepciones y asignaciones familiares
     */

    /**
     * Menu item that redirects to the Deuda Monotributo section.
     */
    public static final String VER_DEUDA = "VER_DEUDA";

    /**
     * Whether the Intent in this item was built from a valid action.
     */
    private boolean mValidActionIntent;
    /**
     * A String representing the action that created the Intent in this TRIBoard item.
     */
    private String mActionId;
    /**
     * A String with the title of this TRIBoard item, this is a localized string for the language
     * the user has selected.
     */
    private String mDescription;
    /**
     * A String with the title of this TRIBoard item, this String should not be localized as it
     * is NOT a user visible String. It uniquely identifies the item.
     */
    private String mId;

    /**
     * An Activity Intent that will perform the action desired by the user.
     */
    private Intent mActionIntent;

    /**
     * @param id to assign to this action
     * @param description to assign to this action
     * @param actionId to assign to this action
     * @param actionIntent to assign to this action
     */
	public AppAction(String id, String description, String actionId, Intent actionIntent)
	{
	    // The flag records whether a real Intent was given; an empty Intent is kept in its place
	    // so getActionIntent never returns null.
	    mValidActionIntent = actionIntent != null;
		Intent intent = (actionIntent == null) ? new Intent() : actionIntent;

		this.mId = id;
		this.mActionId = actionId;
		this.mActionIntent = intent;
		this.mDescription = description;
	}
	
	protected AppAction(Parcel in) {
		this.mId = in.readString();
		this.mActionId = in.readString();
		this.mDescription = in.readString();
         // The read order must match writeToParcel: id, actionId, description, flag, then the
         // Intent.
         mValidActionIntent = in.readInt() != 0;
         // The Intent is always read: when the flag is false it is the empty placeholder, kept as
         // with the other constructors.
         this.mActionIntent = in.readParcelable(Intent.class.getClassLoader());
	}

    /**
     * Create a new AppAction, taking its Intent from the ActionID when it generates a valid one
     *
     * @param ctx Context for loading strings
     * @param id to assign to this action
     * @param description to assign to this action
     */
    public AppAction(Context ctx, String id, String description)
    {
        // Starts with an empty actionId and invalid flag; both are set only when the id maps to an
        // Intent.
        this(id, description, "", null);
        Intent intent = AppAction.intentForActionID(ctx, id);
        if (intent != null)
        {
            this.mValidActionIntent = true;
            this.mActionId = id;
            this.mActionIntent = intent;
        }
    }

    /**
     * Check wheter the specified application is installed
     *
     * @param packagename to check
     * @param packageManager of this device
     * @return true if the application is installed, false otherwise
     */
    private static boolean isAppInstalled(String packagename, PackageManager packageManager)
    {
        try
        {
            // Same check as IntentHelper.isAppInstalled: any exception counts as not installed.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Does this ActionID needs the Internet to generate a valid Intent?
     *
     * @param actionID to check
     * @return true if the Intent generated needs the Internet to be available, false otherwise
     */
    public static boolean intentForActionIDRequiresInternet(String actionID) {
        // A null actionID throws NullPointerException in a String switch.
        switch (actionID) {
            case APP_DATA_FISCAL:
            case APP_SINCERAMIENTO_FISCAL:
            case MI_AGENCIA:
                return false;
            default:
                // Requires Internet for building a valid Intent
                return true;
        }
    }

    /**
     * Based on the provided ActionID, creates an Intent for performing such Action.
     * If the ActionID is not valid or the Action cannot be accomplished, returns null.
     *
     * @param ctx Context for getting requested data
     * @param actionID to process
     * @return the Intent defined for the specified ActionID
     */
    public static Intent intentForActionID(Context ctx, String actionID)
    {
        Intent actionIntent = null;

        // Every case needs ctx, so a null context yields no action.
        if (ctx == null)
        {
            return null;
        }

        // Switching on a null actionID throws, and ctx being set does not prevent it.
        switch (actionID)
        {
            case AppAction.SHARE_THIS_APP:
                try
                {
                    actionIntent = new Intent(android.content.Intent.ACTION_SEND);
                    actionIntent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageID(ctx);
                    actionIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    actionIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.comparti_la_aplicacion_mi_monotributo_para_android));
                }
                catch (Exception e)
                {
                    MonotributoFirebaseService.logException(e);
                    e.printStackTrace();
                }
                break;
                
            case AppAction.SITIO_SINCERAMIENTO_FISCAL:
            	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getSinceramientoSiteURL(ctx));
                break;
                
            /*
             *  Percepciones y Asignaciones
             */
            case AppAction.APP_DATA_FISCAL:
                // No Intent is built here, so this action stays invalid.
                break;
                
            case AppAction.APP_SINCERAMIENTO_FISCAL:
            {
                String dataPackageID = ServicesURL.getSinceramientoAppPackageID(ctx);
                PackageManager packageManager = ctx.getPackageManager();
                // Launch the app when it is present, otherwise open its store URL in a browser.
                if (isAppInstalled(dataPackageID, packageManager))
                {
                    try
                    {
                        actionIntent = packageManager.getLaunchIntentForPackage(dataPackageID);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (actionIntent == null)
                {
                	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getSinceramientoAppURL(ctx));
                }
            }
            break;

            case APP_MI_AFIP:
            {
                String mAFIPPackageID = ServicesURL.getMiAFIPAppPackageID(ctx);
                PackageManager packageManager = ctx.getPackageManager();
                if (isAppInstalled(mAFIPPackageID, packageManager))
                {
                    try
                    {
                        actionIntent = packageManager.getLaunchIntentForPackage(mAFIPPackageID);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (actionIntent == null)
                {
                	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getMiAFIPAppURL(ctx));
                }
            }
            break;

            /*
             * Monotributistas
             */
            case AppAction.INFO_RECATEGORIZACION:
                actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx,
						ServicesURL.getMicrositioRecategorización(ctx));
                break;
                
            case AppAction.MI_AGENCIA:
            {      
            	// Without a logged-in user MI_AGENCIA yields null and the action is invalid.
            	if (Session.getInstance() != null && Session.getInstance().getUser() != null) {
            		actionIntent = IntentHelper.viewAgencyForContribuyente(ctx, Session.getInstance().getUser());
            	}
            }
                break;
                
            case AppAction.SITIO_VIAJEROS:
            	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getMicrositioViajerosURL(ctx));
                break;
                
            case AppAction.SITIO_EMPLEADOS_CASAS_PART:
            	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getMicrositioEmpleadosCasasParticularesURL(ctx));
                break;
                
            case AppAction.SITIO_EMPLEADOS_REL_DEP:
            	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getMicrositioEmpleadosRelacionDeDependenciaURL(ctx));
                break;
                
            case AppAction.SITIO_PUERTA_A_PUERTA:
            	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getMicrositioPuertaAPuertaURL(ctx));
                break;
                
            case AppAction.INSCRIPCION_MONOTRIBUTO:
            	actionIntent = IntentHelper.viewURLInExternalBrowserIntent(ctx, ServicesURL.getMicrositioAdhesion(ctx));
                break;
            
            case AppAction.VER_DEUDA:
                // No Intent is built here, so this action stays invalid.
                break;
                
            default:
                break;
        }

        return actionIntent;
    }

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mId);
		out.writeString(mActionId);
		out.writeString(mDescription);
		// The flag goes before the Intent so the reader knows whether to read it.
		out.writeInt(mValidActionIntent? 1 : 0);
		if (mValidActionIntent) {
			out.writeParcelable(mActionIntent, flags);
		} else {
		    // An empty Intent is still written so the parcel keeps the same layout; the reader
		    // skips it.
		    out.writeParcelable(new Intent(), flags);
        }
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel.
		return 0;
	}

	/**
	 * Get the ID of this TRIBoard title.
	 *
	 * @return ID
	 */
	public String getId()
	{
		return mId;
	}
	
	/**
	 * Get the Action ID of the Intent in this TRIBoard title.
	 *
	 * @return The action id
	 */
	public String getActionIntentId()
	{
		return this.mActionId;
	}

	/**
	 * Returns an AppAction Intent for passing an Extra String for this AppAction object.
	 * This extra is not defined for this object, returns empty String.
	 * @return empty String
	 */
    public String getActionIntentExtra()
    {
        // No extra for AppAction
        return "";
    }

	/**
	 * Get the Intent with the action to be performed in this TRIBoard title.
	 *
	 * @return the intent
	 */
	public Intent getActionIntent()
	{
		return this.mActionIntent;
	}	
	
	/**
	 * Set the Intent with the action to be performed in this TRIBoard title.
	 *
	 * @param intent
	 * valid Activity Intent
	 */
	private void setActionIntent(Intent intent)
	{
		// Avoid having a null Intent in the TRIBoard title.
		Intent i = (intent == null) ? new Intent() : intent;

		this.mActionIntent = i;
	}

	/**
	 * Get the user visible description of this TRIBoard title.
	 *
	 * @return User visible description
	 */
    public String getDescription()
	{
		return this.mDescription;
	}
	
	/**
	 * Needed by Parcelable so AppAction can be rebuilt from Bundles and Intent extras.
	 */
	public static final Parcelable.Creator<AppAction> CREATOR = new Creator<AppAction>()
	{
		@Override
		public AppAction createFromParcel(Parcel source)
		{
			return new AppAction(source);
		}

		@Override
		public AppAction[] newArray(int size)
		{
			return new AppAction[size];
		}
	};
}
