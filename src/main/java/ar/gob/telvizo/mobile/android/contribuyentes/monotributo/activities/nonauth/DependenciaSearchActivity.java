/*
 * Lets the user search a list of Dependencia records and open one in a bottom sheet with share,
 * map and dial actions. onCreate takes the starting query from an ACTION_SEARCH intent or from
 * saved state, then loads the records from AppPreferences. If none are stored, it asks
 * Dependencia.updateDatabase for them and finishes the screen when that reports an exception or
 * leaves the list empty. Each text change runs the adapter's Filter, which matches records with
 * Dependencia.hasText and sorts the hits off the UI thread, then swaps the adapter's visible list
 * and refreshes the ListView. A tapped row's record goes to viewDependenciaDetails.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.DomicilioDependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;
import ar.gob.telvizo.mobile.android.kickstart.activities.BaseAppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DependenciaSearchActivity extends BaseAppCompatActivity {

	private AutoCompleteTextView mSearchEditText;
	private ListView mResultsListView;
	private ResultsBaseAdapter mResultsListAdapter;
	/**
	 * Full list read from AppPreferences; null when reading fails, and replaced by the service
	 * callback when nothing was stored.
	 */
	private ArrayList<Dependencia> mDependencias;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "query" so onCreate can re-run the same search after the activity is
		// recreated.
		outState.putString("query", String.valueOf(mSearchEditText.getText()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dependencia_search);

		String query = null;
		Intent intent = getIntent();
		// An ACTION_SEARCH intent wins over saved state, so a recreated search screen starts again
		// from the intent's query.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		} else if (savedInstanceState != null) {
			if (savedInstanceState.get("query") != null) {
				query = savedInstanceState.getString("query");
			}
		}

		mSearchEditText = findViewById(R.id.search_edittext);
		mSearchEditText.clearFocus();
		mResultsListView = findViewById(R.id.search_results_listview);
		mResultsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		try {
			// Keeps the keyboard up for typing; a failure here is ignored so the screen still
			// opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception ignored) {
		}

		// Se obtienen las dependencias almacenadas en las preferencias
		try {
			// If this throws, mDependencias stays null, and they are loaded from the service as
			// when none are stored.
			mDependencias = AppPreferences.getInstance(this).getAllDependencias();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Se agrega TextWatcher
		mSearchEditText.addTextChangedListener(new DependenciaTextChangedListener(this));

		// Set Listener for selected item
		mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns the record at this position of the filtered list, or null,
				// which viewDependenciaDetails ignores.
				Dependencia d = (Dependencia) parent.getAdapter().getItem(position);
				viewDependenciaDetails(d);
			}
		});

		//Si no hay dependencias cargadas, se consulta el servicio
		if (mDependencias == null || mDependencias.isEmpty()) {
			MonotributoApplication app = (MonotributoApplication) getApplication();
			// Final copy so the anonymous callback can run the pending search once data arrives.
			final String loadedQuery = query;
			Dependencia.updateDatabase(app, new Dependencia.DependenciasUpdateListener() {
				@Override
				public void updated(boolean updated, Exception exception) {
					try {
						mDependencias = AppPreferences.getInstance(getApplication()).getAllDependencias();
						// finish() does not leave this method; with a null list the isEmpty call
						// below throws, and the catch then finishes the screen.
						if (mDependencias == null) {
							DependenciaSearchActivity.this.finish();
						}
						if (mDependencias.isEmpty()) {
							DependenciaSearchActivity.this.finish();
						}
						// The adapter is only built when the callback reports an update; otherwise
						// the list view gets no adapter here.
						if (updated) {
							mResultsListAdapter = new ResultsBaseAdapter(DependenciaSearchActivity.this, mDependencias);
							mResultsListView.setAdapter(mResultsListAdapter);
							mResultsListAdapter.notifyDataSetChanged();
							performSearch(loadedQuery);
						}
					} catch (Exception e) {
						DependenciaSearchActivity.this.finish();
						return;
					} catch (Throwable t) {
						if (exception != null) {
							DependenciaSearchActivity.this.finish();
						}
						throw t;
					}
					// A reported exception closes the screen even after the results were shown
					// above.
					if (exception != null) {
						DependenciaSearchActivity.this.finish();
					}
				}
			}, true);
		} else {
			mResultsListAdapter = new ResultsBaseAdapter(this, mDependencias);
			mResultsListView.setAdapter(mResultsListAdapter);
			mResultsListAdapter.notifyDataSetChanged();

			// A null query makes the filter return the whole list.
			performSearch(query);
		}
	}

	@Override
	public void onConnectionStatusChanged(boolean connected) {
		// do nothing
	}

	/**
	 * Shows the details sheet for a tapped row; a null item, such as an out-of-range position
	 * from getItem, is ignored.
	 */
	private void viewDependenciaDetails(final Dependencia d) {
		if (d == null) return;

		// The address line is shown only for a domicilio that is present and valid; otherwise the
		// description view is hidden.
		String address = null;
		if (d.getDomicilio() != null && d.getDomicilio().isDomicilioValido()) {
			address = d.getDomicilio().toString();
		}

		final View sheet = getLayoutInflater().inflate(R.layout.dependencia_details_bottomsheet_view, null);
		BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
		dialog.setContentView(sheet);
		dialog.show();
		final TextView titleTextView = sheet.findViewById(R.id.title_textview);
		final TextView descTextView = sheet.findViewById(R.id.desc_textview);

		if (address == null) {
			descTextView.setVisibility(View.GONE);
		} else {
			descTextView.setText(address);
		}

		titleTextView.setText(d.getDescripcion());

		sheet.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pieces are joined with no separator, and the address is added whenever a
				// domicilio exists, valid or not.
				String shareMsg = d.getDescripcion();
				if (d.getDomicilio() != null) {
					shareMsg += getString(R.string.direccion).toUpperCase() + d.getDomicilio().toString();
				}
				if (!TextUtils.isEmpty(d.getTelefono())) {
					shareMsg += getString(R.string.telefono) + d.getTelefono();
				}

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, d.getDescripcion());
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.compartir_usando)));
			}
		});

		sheet.findViewById(R.id.view_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (d.getDomicilio() != null) {
					// Builds a geo URI from the coordinates, e.g. latitude -34.6 and longitude
					// -58.4 give "geo:-34.6,-58.4".
					Uri gmmIntentUri = Uri.parse("geo:" + d.getDomicilio().getLatitud()
							+ "," + d.getDomicilio().getLongitud());
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					// Nothing happens when no installed app can handle the geo URI.
					if (mapIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(mapIntent);
					}
				}
			}
		});

		sheet.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the default number from resources when the record has no phone.
				String phoneNumber = getString(R.string.telefono_afip_default);

				if (!TextUtils.isEmpty(d.getTelefono())) {
					phoneNumber = d.getTelefono();
				}
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mSearchEditText != null) {
			// Focusing the field again on each resume brings the keyboard back.
			mSearchEditText.requestFocus();
		}
	}

	private void performSearch(String query) {
		// Filtering is asynchronous; the result reaches the list through publishResults.
		mResultsListAdapter.getFilter().filter(query);
	}

	/**
	 * Lowercases the query and returns every record hasText accepts, in list order; unlike the
	 * filter it neither trims nor sorts, and a null query throws.
	 */
	private List<Dependencia> findInDependenciasProperties(String query) {
		query = query.toLowerCase();

		List<Dependencia> result = new ArrayList<>();

		for (Dependencia d : mDependencias) {
			if (Dependencia.hasText(query, d)) result.add(d);
		}

		return result;
	}

	@Override
	public String screenName() {
		return "search_dependencia";
	}

	private class DependenciaTextChangedListener implements TextWatcher {

		Context context;

		public DependenciaTextChangedListener(Context context) {
			this.context = context;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			DependenciaSearchActivity.this.performSearch(s.toString());
		}
	}

	/**
	 * baseList keeps the full list for every filter pass, while data holds the rows on screen;
	 * both start as the same list instance.
	 */
	private class ResultsBaseAdapter extends BaseAdapter implements Filterable {
		/**
		 * Replaces only the visible rows; the next filter pass starts again from baseList.
		 */
		public void setData(ArrayList<Dependencia> data) {
			this.data = data;
		}

		private ArrayList<Dependencia> baseList;    //Lista original de dependencias
		private ArrayList<Dependencia> data;        //Lista filtrada
		private LayoutInflater inflater;
		private DependenciaSearchActivity context;
		private ValueFilter valueFilter;

		public ResultsBaseAdapter(DependenciaSearchActivity context, ArrayList<Dependencia> data) {
			this.context = context;
			this.data = data;
			this.baseList = data;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Creates the filter up front so getFilter returns the same instance each time.
			getFilter();
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			if (data == null) return 0;
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			try {
				// An out-of-range position gives null instead of throwing.
				return data.get(position);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a ViewHolder is made only for a newly inflated view and is read
			// back from its tag afterwards.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_dependencia_listitem, null);

				holder.name = convertView.findViewById(R.id.name_textview);
				holder.address = convertView.findViewById(R.id.address_textview);
				holder.place = convertView.findViewById(R.id.place_textview);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Both fields default to blank so a recycled row never keeps the previous record's
			// address.
			String addr = "";
			String place = "";

			Dependencia currentDep = data.get(position);
			if (currentDep.getDomicilio() != null && currentDep.getDomicilio().isDomicilioValido()) {
				addr = ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(currentDep.getDomicilio().getDireccion());
				place = ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(currentDep.getDomicilio().getLocalidad());
			}

			holder.name.setText(currentDep.getDescripcion());
			holder.address.setText(addr);
			holder.place.setText(place);

			return convertView;
		}

		@Override
		public Filter getFilter() {
			if (valueFilter == null) {
				synchronized (this) {
					if (valueFilter == null) {
						valueFilter = new ValueFilter();
					}
				}
			}
			return valueFilter;
		}

		private class ValueFilter extends Filter {

			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// A null or empty constraint returns baseList itself, restoring the full unsorted
				// list.
				if (constraint != null && constraint.length() > 0) {
					ArrayList<Dependencia> sorted = new ArrayList<>();

					// Lowercased and trimmed, so "  Centro " is matched as "centro".
					final String query = constraint.toString().toLowerCase().trim();

					ArrayList<Dependencia> filterList = new ArrayList<>();
					for (int i = 0; i < baseList.size(); i++) {
						if (Dependencia.hasText(query, baseList.get(i))) {
							sorted.add(baseList.get(i));
						}
					}

					// Ordenado para que aparezcan primero los que tienen la descripcion que coincide
					// Puts items whose description contains the query first, then matches on
					// address, locality and postal code, in that order; items without a valid
					// domicilio go after those with one.
					Collections.sort(sorted, new Comparator<Dependencia>() {
						@Override
						public int compare(Dependencia d1, Dependencia d2) {
							// The arguments are swapped so true sorts before false: if only d1's
							// description contains the query, compare(false, true) gives -1 and d1
							// goes first. Collections.sort is stable, so ties keep baseList order.
							int c = Boolean.compare(d2.getDescripcion().toLowerCase().contains(query), d1.getDescripcion().toLowerCase().contains(query));
							if (c != 0) return c;

							DomicilioDependencia dom1 = d1.getDomicilio();
							DomicilioDependencia dom2 = d2.getDomicilio();

							// Address, locality and postal code break ties only when both records
							// have a valid domicilio.
							if (dom1 != null && dom1.isDomicilioValido()
									&& dom2 != null && dom2.isDomicilioValido()) {
								c = Boolean.compare(dom2.getDireccion().toLowerCase().contains(query), dom1.getDireccion().toLowerCase().contains(query));
								if (c == 0) c = Boolean.compare(dom2.getLocalidad().toLowerCase().contains(query), dom1.getLocalidad().toLowerCase().contains(query));
								if (c == 0) c = Boolean.compare(dom2.getCodigoPostal().toLowerCase().contains(query), dom1.getCodigoPostal().toLowerCase().contains(query));
								return c;
							}

							// Otherwise a valid domicilio ranks first, and two records without one
							// tie at 0.
							return Boolean.compare(dom2 != null && dom2.isDomicilioValido(), dom1 != null && dom1.isDomicilioValido());
						}
					});
					filterList.addAll(sorted);

					results.count = filterList.size();
					results.values = filterList;
				} else {
					results.count = baseList.size();
					results.values = baseList;
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread, so swapping data and notifying the ListView here is
				// ordered with drawing.
				data = (ArrayList<Dependencia>) results.values;
				notifyDataSetChanged();
			}
		}

		/**
		 * Caches a row's three TextViews so getView needs no findViewById on recycled rows.
		 */
		public class ViewHolder {
			TextView address;
			TextView name;
			TextView place;
		}
	}    //ResultsBaseAdapter
}    //Activity
