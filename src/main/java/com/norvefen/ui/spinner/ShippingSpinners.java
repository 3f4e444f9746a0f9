/*
 * Drives three linked spinners, courier then province then city, for choosing shipping. load
 * fetches couriers, with a POST carrying the access token during registration and otherwise a GET
 * with the app code in the path, and lists them as (name, code) pairs. A courier change clears
 * provinces and cities and loads that courier's provinces from a per-courier local cache while it
 * has not expired, or else by request; the response is saved and then read back to fill the list.
 * A province selection fills the cities as (name, tariff) pairs. onLoaded and onProvinceSelected
 * each fire at most once per instance.
 */
package com.norvefen.ui.spinner;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.Logger;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.ShippingCourierGetJson;
import com.norvefen.model.restapi.ShippingProvincesGetJson;

public class ShippingSpinners {

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be built on a thread that
	 * has one, normally the UI thread. Any of the three ids may be missing from view; the getters
	 * then return null for that spinner.
	 */
	public ShippingSpinners(@NonNull Context context, @NonNull View view, boolean isRegistration,
							@IdRes int courierSpinnerId, @IdRes int provinceSpinnerId, @IdRes int citySpinnerId) {
		this.context = context;
		this.view = view;
		this.isRegistration = isRegistration;
		this.provinceClient = new DialogRequest<>(this.context, ShippingProvincesGetJson.Response.class);
		this.courierClient = new DialogRequest<>(this.context, ShippingCourierGetJson.Response.class);
		this.handler = new Handler();
		this.courierSpinner = ConversionUtils.castOrNull(Spinner.class, view.findViewById(courierSpinnerId));
		this.provinceSpinner = ConversionUtils.castOrNull(Spinner.class, view.findViewById(provinceSpinnerId));
		this.citySpinner = ConversionUtils.castOrNull(Spinner.class, view.findViewById(citySpinnerId));

		setupSpinners();
	}

	/**
	 * Called with null the first time populateProvinces runs with both adapters present, even when
	 * nothing was found in the cache.
	 */
	public SingleResultCallback<Void> onLoaded;
	/**
	 * Called with null the first time the province listener handles a non-null province.
	 */
	public SingleResultCallback<Void> onProvinceSelected;

	private Context context;
	private View view;
	private boolean provincesNotified;
	private boolean isRegistration;
	private DialogRequest<ShippingProvincesGetJson.Response, Void> provinceClient;
	private DialogRequest<ShippingCourierGetJson.Response, Void> courierClient;
	private Handler handler;
	private PairSpinnerAdapter<String> courierAdapter;
	private Spinner courierSpinner;
	private Spinner provinceSpinner;
	private ProvinceAdapter provinceAdapter;
	private Spinner citySpinner;
	private PairSpinnerAdapter<String> cityAdapter;

	public String getSelectedCourierName() {
		return getSelectedCourier(true);
	}

	public String getSelectedCourierCode() {
		return getSelectedCourier(false);
	}

	/**
	 * Courier pairs are (name, code), so getName picks first and otherwise second; with no courier
	 * spinner or no selection the result is null.
	 */
	private String getSelectedCourier(boolean getName) {
		if (this.courierSpinner == null)
			return null;
		Pair<String, String> courier = ConversionUtils.castOrNull(Pair.class, this.courierSpinner.getSelectedItem());
		if (courier != null)
			return getName ? ConversionUtils.castOrNull(String.class, courier.first) :
					ConversionUtils.castOrNull(String.class, courier.second);
		return null;
	}

	/**
	 * A non-success status, a status other than "OK", or null data all lead to the same request
	 * error dialog, which is given courierClient.
	 */
	private DetailedCallback<ShippingCourierGetJson.Response, Void> courierCallback =
			new DetailedCallback<ShippingCourierGetJson.Response, Void>() {
				@Override
				public void onResult(@NonNull ResultStatus status, @Nullable ShippingCourierGetJson.Response item,
									 @Nullable Void aVoid, @Nullable String message) {
					if (status != ResultStatus.Success || item == null || !"OK".equals(item.status) ||
							item.data == null)
						DialogHelper.showRequestError(context, view, message, courierClient);
					else
						updateCouriers(item.data);
				}
			};

	/**
	 * The first courier is selected. While the spinner is visible, provinces load through the
	 * selection listener; when it is not visible, onCourierChanged is called directly here
	 * instead.
	 */
	private void updateCouriers(ShippingCourierGetJson.Data[] couriers) {
		if (this.courierAdapter != null) {
			this.courierAdapter.clear();
			if (couriers != null) {
				for (ShippingCourierGetJson.Data c : couriers)
					this.courierAdapter.add(new Pair<>(c.name, c.code));
				this.courierSpinner.setSelection(0);
				if (this.courierSpinner.getVisibility() != View.VISIBLE)
					onCourierChanged();
			}
		}
	}

	/**
	 * Each reported courier selection reloads provinces for that courier.
	 */
	private AdapterView.OnItemSelectedListener courierSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			onCourierChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public String getSelectedProvinceName() {
		if (this.provinceSpinner == null)
			return null;
		ShippingProvincesGetJson.Province p = ConversionUtils.castOrNull(ShippingProvincesGetJson.Province.class,
				this.provinceSpinner.getSelectedItem());
		if (p != null)
			return p.name;
		return null;
	}

	public String getSelectedCityTariff() {
		return getSelectedCity(true);
	}

	public String getSelectedCityName() {
		return getSelectedCity(false);
	}

	/**
	 * City pairs are (name, tariff), so getTariff picks second and otherwise first.
	 */
	private String getSelectedCity(boolean getTariff) {
		if (this.citySpinner == null)
			return null;
		Pair<String, String> city = ConversionUtils.castOrNull(Pair.class, this.citySpinner.getSelectedItem());
		if (city != null)
			return getTariff ? ConversionUtils.castOrNull(String.class, city.second) :
					ConversionUtils.castOrNull(String.class, city.first);
		return null;
	}

	/**
	 * On success the response is time-stamped and saved under the current courier code;
	 * populateProvinces then reads that saved copy rather than using item directly.
	 */
	private DetailedCallback<ShippingProvincesGetJson.Response, Void> provinceCallback =
			new DetailedCallback<ShippingProvincesGetJson.Response, Void>() {

				@Override
				public void onResult(@NonNull ResultStatus status, @Nullable ShippingProvincesGetJson.Response item,
									 @Nullable Void aVoid, @Nullable String message) {
					if (status != ResultStatus.Success || item == null || !"OK".equals(item.status) ||
							item.data == null)
						DialogHelper.showRequestError(context, view, message, provinceClient);
					else {
						item.setTimeStamp();
						ShippingProvincesGetJson.saveLocal(context, item, getSelectedCourierCode());
						populateProvinces();
					}
				}
			};

	/**
	 * Rebuilds the city list from the chosen province and selects its first city, so the city
	 * spinner always matches the selected province.
	 */
	private AdapterView.OnItemSelectedListener provinceSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			ShippingProvincesGetJson.Province selected = ConversionUtils.castOrNull(ShippingProvincesGetJson.Province
					.class, parent.getItemAtPosition(position));
			if (selected != null) {
				cityAdapter.clear();
				for (ShippingProvincesGetJson.City c : selected.cities)
					cityAdapter.add(new Pair<>(c.name, c.tariff));
				citySpinner.setSelection(0);

				if (!cityNotified && onProvinceSelected != null) {
					cityNotified = true;
					onProvinceSelected.onResult(null);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * An empty code always counts as not cached; for example, with code "" this returns false even
	 * if something is stored.
	 */
	private boolean isProvincesCached(String courierCode) {
		ShippingProvincesGetJson.Response cached = ShippingProvincesGetJson.getLocal(this.context, courierCode);
		return (cached != null && !TextUtils.isEmpty(courierCode) && !cached.isExpired());
	}

	private void setupSpinners() {
		// Selection listeners are attached on the next pass of the message loop
		if (this.courierSpinner != null) {
			// The city spinner gets no listener: a city change triggers nothing here, and its
			// value is only read through the getters.
			this.courierAdapter = new PairSpinnerAdapter<>(context);
			this.courierSpinner.setAdapter(courierAdapter);
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					courierSpinner.setOnItemSelectedListener(courierSelectedListener);
				}
			});
		}

		if (this.provinceSpinner != null) {
			this.provinceAdapter = new ProvinceAdapter(context);
			this.provinceSpinner.setAdapter(provinceAdapter);
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					provinceSpinner.setOnItemSelectedListener(provinceSelectedListener);
				}
			});
		}

		if (this.citySpinner != null) {
			this.cityAdapter = new PairSpinnerAdapter<>(context);
			this.citySpinner.setAdapter(cityAdapter);
		}
	}

	/**
	 * During registration the courier list is requested with the user's access token; otherwise
	 * the app code is put in the path of a GET.
	 */
	private void loadCouriers() {
		if (this.isRegistration) {
			ShippingCourierGetJson.Request r = new ShippingCourierGetJson.Request();
			r.access_token = LoginJson.Response.getAccessToken(context);
			this.courierClient.post("/api/shipping/couriers", r.createParams(), null, this.courierCallback,
					"Mengambil data kurir", true);
		} else {
			String request = "/api/shipping/couriers/" + ServerConfig.getAppCode(context);
			this.courierClient.getRequest(request, null, null, this.courierCallback, "Mengambil data kurir", true);
		}
	}

	/**
	 * With no courier selected nothing loads; the lists stay as onCourierChanged left them,
	 * already cleared.
	 */
	private void loadProvinces() {
		String courierCode = getSelectedCourierCode();
		if (TextUtils.isEmpty(courierCode))
			return;
		if (isProvincesCached(courierCode))
			populateProvinces();
		else {
			ShippingProvincesGetJson.Request r = new ShippingProvincesGetJson.Request();
			r.courier_code = courierCode;
			if (this.isRegistration) {
				r.access_token = LoginJson.Response.getAccessToken(context);
				this.provinceClient.post("/api/shipping/couriers/cities", r.createParams(), null, this
						.provinceCallback, "Mengambil data provinsi", true);
			} else {
				// The GET still sends the request params, so courier_code reaches the server in
				// both branches.
				String request = "/api/shipping/couriers/cities/" + ServerConfig.getAppCode(context);
				this.provinceClient.getRequest(request, r.createParams(), null, this.provinceCallback,
						"Mengambil data provinsi", true);
			}
		}
	}

	/**
	 * Keeps onProvinceSelected to a single call.
	 */
	private boolean cityNotified;

	/**
	 * Needs both adapters; the data always comes from the local cache for the current courier
	 * code, which the province callback has just written when a request was made.
	 */
	private void populateProvinces() {
		if (this.provinceAdapter != null && this.cityAdapter != null) {
			this.provinceAdapter.clear();
			this.cityAdapter.clear();
			ShippingProvincesGetJson.Response cached = ShippingProvincesGetJson.getLocal(this.context,
					getSelectedCourierCode());
			if (cached != null) {
				ShippingProvincesGetJson.Province[] provinces = cached.data.provinces;
				this.provinceAdapter.addAll(provinces);
				this.provinceSpinner.setSelection(0);
				if (provinces.length > 0) {
					// The province listener may already have filled them while the provinces were
					// added, so they are cleared again rather than listed twice.
					this.cityAdapter.clear();
					for (ShippingProvincesGetJson.City c : provinces[0].cities)
						this.cityAdapter.add(new Pair<>(c.name, c.tariff));
					this.citySpinner.setSelection(0);
				}
			}
			// The notification is sent once, whether or not any provinces were found.
			if (!this.provincesNotified && onLoaded != null) {
				this.provincesNotified = true;
				onLoaded.onResult(null);
			}
		}
	}

	/**
	 * Only couriers are loaded here; provinces and cities follow from the courier selection.
	 */
	public void load() {
		loadCouriers();
	}

	/**
	 * Clearing first keeps the previous courier's provinces and cities from showing while new data
	 * loads or if loading is skipped.
	 */
	private void onCourierChanged() {
		this.provinceAdapter.clear();
		this.cityAdapter.clear();
		loadProvinces();
	}

	/**
	 * Looks for an exact name match; if none is found a debug line is logged and the current
	 * selection stays.
	 */
	public void selectProvince(String province) {
		if (this.provinceAdapter != null && this.provinceSpinner != null) {
			for (int i = 0; i < this.provinceAdapter.getCount(); i++) {
				ShippingProvincesGetJson.Province p = this.provinceAdapter.getItem(i);
				if (p != null && p.name.equals(province)) {
					this.provinceSpinner.setSelection(i);
					return;
				}
			}
			Logger.logDebug("DDLProvince", "Province name: " + province + " not found on list.");
		}
	}

	public void cancel() {
		this.provinceClient.cancel();
		this.courierClient.cancel();
	}

	/**
	 * Matches on the city name (first); an unknown name only logs and changes nothing.
	 */
	public void selectCity(String city) {
		if (this.cityAdapter != null && this.citySpinner != null) {
			for (int i = 0; i < this.cityAdapter.getCount(); i++) {
				Pair<String, String> c = this.cityAdapter.getItem(i);
				if (c != null && c.first.equals(city)) {
					this.citySpinner.setSelection(i);
					return;
				}
			}
			Logger.logDebug("DDLCity", "City name: " + city + " not found on list.");
		}
	}

	/**
	 * True only when all three spinners exist and each has a selected item.
	 */
	public boolean isSelectionComplete() {
		return this.courierSpinner != null && this.courierSpinner.getSelectedItem() != null &&
				this.provinceSpinner != null && this.provinceSpinner.getSelectedItem() != null &&
				this.citySpinner != null && this.citySpinner.getSelectedItem() != null;
	}

	/**
	 * Shows the province name in the text1 view, with d_spinner_button for the closed spinner and
	 * d_spinner_item for the list.
	 */
	private static class ProvinceAdapter extends ArrayAdapter<ShippingProvincesGetJson.Province> {

		public ProvinceAdapter(Context context) {
			super(context, R.layout.d_spinner_item);
		}

		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			return createView(position, convertView, parent, R.layout.d_spinner_item);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			return createView(position, convertView, parent, R.layout.d_spinner_button);
		}

		private View createView(int position, View convertView, ViewGroup parent, @LayoutRes int layoutId) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
			TextView title = (TextView) convertView.findViewById(android.R.id.text1);
			ShippingProvincesGetJson.Province province = getItem(position);
			if (province != null)
				title.setText(province.name);
			return convertView;
		}
	}
}
