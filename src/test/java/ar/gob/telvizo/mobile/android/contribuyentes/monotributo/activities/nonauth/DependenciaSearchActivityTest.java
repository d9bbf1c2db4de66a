/*
 * Checks the agency search. Most tests wait until the application's start has stored the agencies,
 * open the screen with the intent the home builds, type a word, and poll the result adapter's
 * count. Choosing a result opens a sheet whose share, map and call buttons start intents that are
 * read back. Two tests first join the start threads and then empty or corrupt the stored agencies,
 * showing that the screen loads them again itself. mapsApp is shared with the map tests so that
 * geo: intents resolve.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.IntentHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home drawer's "search agency" entry: MainActivity starts IntentHelper.searchAgencyForContribuyente. */
@RunWith(RobolectricTestRunner.class)
public class DependenciaSearchActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aWordOfTheAddressFindsAgenciesAndTheSheetOpensMapShareAndDial() throws Exception {
        // open() waits until at least one agency is stored, so the search runs against the full
        // set.
        Activity search = open(IntentHelper.searchAgencyForContribuyente(context, null));
        ((EditText) search.findViewById(R.id.search_edittext)).setText("Cordoba");
        ListView list = search.findViewById(R.id.search_results_listview);
        // Setting the text starts the search, and the adapter count is polled until the two
        // matches are in.
        assertTrue(AppDriver.await(() -> list.getAdapter().getCount() == 2));
        // the match in the name comes before the one in the address
        assertTrue(AppDriver.screen(search).contains("AGENCIA CORDOBA\nAv. Colon 350\nCordoba\nAGENCIA ROSARIO\nCordoba 1450\nRosario"));

        // Position 1 is the second result, the agency matched by its address, not by its name.
        list.performItemClick(null, 1, 1);
        // The sheet shows the agency's name, address, and city with postal code, in capitals.
        assertTrue(AppDriver.dialog().contains("AGENCIA ROSARIO\nCORDOBA 1450\nROSARIO C.P.: 2000"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share).performClick();
        // The share text is found as EXTRA_INTENT in the started intent. It joins the name, the
        // address, the city with postal code, and the phone.
        Intent share = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("AGENCIA ROSARIO\nDIRECCIÓN: CORDOBA 1450\nROSARIO C.P.: 2000\nTeléfono: (0341) 555-0103",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Registers a geo: handler before the map button is tapped, so a matching app exists to
        // resolve the intent.
        mapsApp();
        sheet.findViewById(R.id.view_map).performClick();
        assertEquals("geo:-32.9468,-60.6393", shadowOf(search).getNextStartedActivity().getDataString());
        sheet.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(search).getNextStartedActivity();
        // Calling opens the dialer with ACTION_DIAL and a tel: URI built from the agency's phone
        // exactly as stored, parentheses and spaces included.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(0341) 555-0103", dial.getDataString());
    }

    @Test
    public void aWordNoAgencyHasListsNothing() throws Exception {
        Activity search = open(IntentHelper.searchAgencyForContribuyente(context, null));
        ((EditText) search.findViewById(R.id.search_edittext)).setText("Ushuaia");
        ListView list = search.findViewById(R.id.search_results_listview);
        // No agency has this word in its name or address, so the list stays empty.
        assertTrue(AppDriver.await(() -> list.getAdapter().getCount() == 0));
    }

    @Test
    public void beforeTheStartStoresThemTheSearchLoadsItselfAndAnAgencyWithoutPhoneDialsTheDefault() throws Exception {
        // Joining the start threads first stops them from storing the agencies again after the
        // list is emptied below.
        awaitStartLoad();
        // Saving an empty list leaves the store with no agencies, so the screen has to load them
        // itself.
        AppPreferences.getInstance(context).saveDependencias(new ArrayList<>());
        // ACTION_SEARCH with a QUERY extra hands the screen its query at creation, so no text
        // needs typing.
        Intent intent = IntentHelper.searchAgencyForContribuyente(context, null)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mendoza");
        Activity search = Robolectric.buildActivity(DependenciaSearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.search_results_listview);
        assertTrue(AppDriver.await(() -> list.getAdapter().getCount() == 1));

        list.performItemClick(null, 0, 0);
        // The only result has no phone, so calling dials the number in the default string
        // resource.
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        assertEquals("tel:" + search.getString(R.string.telefono_afip_default),
                shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedAgenciesThatCannotBeReadAreLoadedAgain() throws Exception {
        awaitStartLoad();
        // The store's own SharedPreferences are read through reflection, so raw entries can be
        // written past its API.
        SharedPreferences stored = ReflectionHelpers.getField(AppPreferences.getInstance(context), "mSharedPreferences");
        // One key holds the unparsable text "{", and the index set lists only that key, so the
        // stored agencies cannot be read. The screen must then load them again and find two
        // matches.
        stored.edit().putString("DEPENDENCIAS_PREFIX_1", "{")
                .putStringSet("DEPENDENCIAS_ALL_KEY", Collections.singleton("DEPENDENCIAS_PREFIX_1")).commit();
        Activity search = Robolectric.buildActivity(DependenciaSearchActivity.class,
                IntentHelper.searchAgencyForContribuyente(context, null)).setup().get();
        ((EditText) search.findViewById(R.id.search_edittext)).setText("Cordoba");
        ListView list = search.findViewById(R.id.search_results_listview);
        assertTrue(AppDriver.await(() -> list.getAdapter().getCount() == 2));
    }

    /** Waits for the agencies that the application stores at start, then opens the screen. */
    private Activity open(Intent intent) throws Exception {
        // stored() counts 0 while the agencies are missing or unreadable, so the wait lasts until
        // the start has stored them.
        assertTrue(AppDriver.await(() -> stored() > 0));
        return Robolectric.buildActivity(DependenciaSearchActivity.class, intent).setup().get();
    }

    /**
     * Any exception while reading counts as nothing stored, which keeps await polling.
     */
    private int stored() {
        try {
            return AppPreferences.getInstance(context).getAllDependencias().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Joins the application's start threads, which load the agencies from the assets. */
    private static void awaitStartLoad() throws InterruptedException {
        // Start threads are found by whether any frame of their stack mentions
        // MonotributoApplication. Only live threads are listed, so threads that have already
        // finished are skipped.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains("MonotributoApplication")) {
                thread.join();
            }
        }
    }

    /** An installed app that shows geo: places. */
    static void mapsApp() {
        // A component that exists only for the package manager's records and is never launched.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        // addActivityIfNotPresent lets the tests call this more than once. The filter call's
        // checked exception is rethrown as an AssertionError, so callers need no throws clause.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
