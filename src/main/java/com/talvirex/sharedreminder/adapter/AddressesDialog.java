/*
 * Shows a dialog of place suggestions for a search text and returns the one the user picks as
 * coordinates plus text. The constructor shows the dialog and, when the text is non-null, starts a
 * PlacesTask whose result comes back through the GetPlaces callback. An empty result closes the
 * dialog with a toast; otherwise the strings are stored in placesList and drawn through
 * AddressListAdapter. A tap then geocodes placesList at that position with Geocoder and passes the
 * LatLng and string to AddressesDialogInterface. The views found in initViews must exist before
 * the callback runs, because both paths change the progress bar and list.
 */
package com.talvirex.sharedreminder.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.interfaces.AddressesDialogInterface;
import com.talvirex.sharedreminder.task.PlacesTask;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows place suggestions for a search text. Picking one geocodes it and passes the coordinates
 * and text to the interface, then closes the dialog; one the geocoder cannot find is reported and
 * the dialog stays open.
 */
public class AddressesDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
	private ListView dialogListView;
	private ProgressBar dialogProgressBar;
	private ArrayAdapter adapter;
	private Context context;
	AddressesDialogInterface addressesDialogInterface;
	private int dataType;
	private boolean cancelable;
	private String address;
	private List<Address> addressList;
	private LatLng latLng;
	private List<String> placesList;

	/**
	 * Order matters here: setContentView comes before initViews so that findViewById can find the
	 * layout's views, and initViews comes before getAddressesList because the result callback uses
	 * dialogProgressBar. With a null search text no lookup starts and the list gets no adapter.
	 */
	public AddressesDialog(Context context, boolean cancelable, String searchText, AddressesDialogInterface addressesDialogInterface) {
		super(context);
		this.context = context;
		this.address = searchText;
		this.cancelable = cancelable;
		this.addressesDialogInterface = addressesDialogInterface;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_address_list_view);
		this.show();
		setCancelable(cancelable);
		setOnCancelListener(this);
		initViews();
		if (address != null)
			getAddressesList();

	}

	/**
	 * Hands the search text and the getPlaces callback to PlacesTask; the list is only filled once
	 * getNearByPlaces is called.
	 */
	private void getAddressesList() {

		PlacesTask placesTask = new PlacesTask(context, address, getPlaces);
		placesTask.execute();
	}

	/**
	 * Receives the PlacesTask result. A null or empty result shows a short toast and closes the
	 * dialog instead of showing an empty list.
	 */
	GetPlaces getPlaces = new GetPlaces() {
		@Override
		public void getNearByPlaces(List<String> placesList) {
			if (placesList == null || placesList.size() == 0) {
				Toast.makeText(context, "Address not found", Toast.LENGTH_SHORT).show();
				dialogProgressBar.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.clear();
				}
				dismiss();
			} else {
				// Kept in the field so onItemClick can map a tapped position back to the same
				// string the row shows.
				AddressesDialog.this.placesList = placesList;
				setUpPlacesAdapter(AddressesDialog.this.placesList);
			}


		}
	};

	/**
	 * A null list hides the progress bar and shows a toast but leaves the dialog open; a non-null
	 * list is wrapped in AddressListAdapter and shown.
	 */
	void setUpPlacesAdapter(List<String> placesList) {
		if (placesList == null) {
			dialogProgressBar.setVisibility(View.GONE);
			Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
		} else {
			AddressListAdapter adapter = new AddressListAdapter(context, placesList);
			setUpPlaces(adapter);
		}


	}

	void setUpPlacesList(ArrayAdapter<String> placesAdapter) {
		dialogProgressBar.setVisibility(View.INVISIBLE);
		dialogListView.setVisibility(View.VISIBLE);
		dialogListView.setOnItemClickListener(this);
	}

	/**
	 * Registering this dialog as the click listener is what routes taps to onItemClick; the
	 * progress bar is made invisible rather than gone.
	 */
	void setUpPlaces(AddressListAdapter adapter) {
		dialogListView.setAdapter(adapter);
		dialogProgressBar.setVisibility(View.INVISIBLE);
		dialogListView.setVisibility(View.VISIBLE);
		dialogListView.setOnItemClickListener(this);
	}

	private void setupList() {
		dialogProgressBar.setVisibility(View.INVISIBLE);
		dialogListView.setVisibility(View.VISIBLE);
		dialogListView.setOnItemClickListener(this);
	}

	private void setupAdapter() {

		if (addressList != null) {
			List<String> stringList = getAddressNameList(addressList);
			adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, stringList);
		}
	}

	/**
	 * Must run after setContentView, or both lookups return null.
	 */
	private void initViews() {
		dialogListView = (ListView) findViewById(R.id.addresses_dialog_listView);
		dialogProgressBar = (ProgressBar) findViewById(R.id.addresses_dialog_progressBar);
	}

	/**
	 * Asks the Geocoder for at most 5 matches and uses only the first. Null when it finds none or
	 * fails. Once latLng is set, no lookup runs and null is returned.
	 */
	Address getLatLongFromAddress(String placeText) {
		List<Address> list = new ArrayList<>();
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		Address address = null;
		if (latLng == null) {

			try {
				// Asks for up to 5 matches. When the call throws, list keeps its initial empty
				// ArrayList, so the method returns null.
				list = geocoder.getFromLocationName(placeText, 5);
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			if (list != null && list.size() > 0)
				address = list.get(0);

		}
		return address;
	}

	private List<String> getAddressNameList(List<Address> list) {
		List<String> stringList = new ArrayList<>();
		for (int i = 0, size = list.size(); i < size; i++) {
		}
		return stringList;
	}

	/**
	 * Rows were built from placesList, so position indexes it directly: tapping row 2 geocodes
	 * placesList.get(2). A null placesList ignores the tap. A string the geocoder can't resolve
	 * shows a toast and keeps the dialog open so another row can be tried.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (placesList != null) {
			Address address = getLatLongFromAddress(placesList.get(position));
			if (address == null) {
				Toast.makeText(context, "Address not found", Toast.LENGTH_SHORT).show();
				return;
			}
			LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

			// With no interface the dialog still closes, and the choice goes nowhere.
			if (addressesDialogInterface != null)
				addressesDialogInterface.setAddress(latLng, placesList.get(position));
			dismiss();
		}
	}

	/**
	 * A cancel, possible only when constructed as cancelable, closes the dialog without calling
	 * the interface.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	public interface GetPlaces {
		public void getNearByPlaces(List<String> placesList);
	}

	/**
	 * One row per suggestion string; every item id is 0, so ids can't tell rows apart.
	 */
	public class AddressListAdapter extends BaseAdapter {

		// Declare Variables
		Context context;
		LayoutInflater inflater;
		List<String> addressList;

		public AddressListAdapter(Context context,
							List<String> list) {
			this.context = context;
			this.addressList = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows reuse their ViewHolder, and the text is set on every bind so a reused row
		 * never keeps an older suggestion.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_address_search,
						parent, false);
				holder = new ViewHolder();

				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_gms_address);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_address.setText(getItem(position).toString());

			return convertView;
		}

		public class ViewHolder {
			TextView tv_address;
		}
	}
}
