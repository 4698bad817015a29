/*
 * Runs start-up on a background thread and then either finishes with RESULT_OK, shows a "need
 * internet" dialog that retries, or opens phone-number SMS registration. InitializationThread
 * holds Locks.primaryLock while it polls engineState until the engine reports ready. It then
 * restarts exchanges and UTM endpoints as settings require. If the device is not yet
 * SMS-registered, it sends a check request with device id, rounded coordinates and transport
 * host:port. Results reach the UI only through main-looper posts made after the lock is released.
 * initThread is the shared state: startInitThread starts at most one thread, and onResume or the
 * dialog clear it to allow another run.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import retrofit2.Response;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.api.ApiClient;
import ru.obvonex.tabletpos.engine.api.CheckRequest;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * Start-up screen that cannot be left with Back and waits for location permission before running
 * initialization.
 */
public class InitializationActivity extends BaseActivity {
	private static final String[] LOCATION_PERMISSIONS = new String[] {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * Non-null while a run is pending or finished; startInitThread starts a new run only when this
	 * is null.
	 */
	private InitializationThread initThread;
	private TextView descriptionView;
	/**
	 * reinit comes from the "REINIT" extra and makes the thread reset engineState and save
	 * orientation; permissionsGranted gates every thread start.
	 */
	private boolean reinit, permissionsGranted;
	private boolean canCreateDemoDb = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        // Missing extras default to no reinit and to allowing a demo database.
        reinit = getIntent().getBooleanExtra("REINIT", false);
        canCreateDemoDb = getIntent().getBooleanExtra("CAN_CREATE_DEMO_DB", true);
		setContentView(R.layout.activity_initialization);

		descriptionView = (TextView) findViewById(R.id.description);
		// Both permissions already held lets onStart launch the thread at once; otherwise the
		// launch waits for the permission callback.
		if (hasLocationPermissions()) {
			permissionsGranted = true;
		} else {
			permissionsGranted = false;
			ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 4);
		}
	}

	private boolean hasLocationPermissions() {
		// Uses non-short-circuit &= across both entries, so the result is true only when coarse
		// and fine location are each granted.
		boolean res = true;
		for (String permission : LOCATION_PERMISSIONS)
			res &= isPermissionGranted(permission);

		return res;
	}

	private boolean isPermissionGranted(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Empty body ignores Back so initialization cannot be abandoned midway.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 4 matches the requestPermissions call; any answer, including denial, marks
		// permissions handled and starts the thread. findBestLocation then copes with a missing
		// permission by catching SecurityException.
		if (requestCode == 4) {
			permissionsGranted = true;
			startInitThread();
		}
	}

	protected void onStart() {
		super.onStart();
		Log.d("TabletPOS", "[InitializationActivity] onStart() called");

		startInitThread();
	}

	@SuppressWarnings("UnusedParameters")
	private void startInitThread() {
        // The null check keeps onStart, onResume and the permission callback from starting a
        // second concurrent thread.
        if (permissionsGranted && initThread == null) {
			initThread = new InitializationThread();
			initThread.start();
		}
	}

	protected void onStop() {
		super.onStop();
		Log.d("TabletPOS", "[InitializationActivity] onStop() called");
	}

	protected void finishWithResult() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	/**
	 * The EnterPhoneActivity result comes back under request code 1.
	 */
	protected void launchSmsRegistration() {
		Intent intent = new Intent(this, EnterPhoneActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any outcome of SMS registration, cancel included, ends this screen with RESULT_OK.
		if (requestCode == 1)
			finishWithResult();
	}

	protected void onResume() {
		super.onResume();
		// A finished thread is dropped, so each resume after completion runs initialization again.
		// A live thread is left alone.
		if (initThread != null && !initThread.isAlive()) {
			initThread = null;
		}
		startInitThread();
	}

	private class InitializationThread extends Thread {
		@Override
		public void run() {
			boolean showNeedInternetAlert = false, showNeedSmsRegistrationAlert = false;

			// The lock covers the readiness wait, exchange start-up and network check, and is
			// released before any UI work is posted.
			Locks.primaryLock.lock();
			try {

				if (reinit)
					engineState.reset();

				// Polls every 50 ms until isReady succeeds. An interrupt breaks out with both
				// flags false, which leads to finishWithResult.
				while (true) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}

					// Ожидание готовности окружения исполнения
					if (engineState.isReady(InitializationActivity.this, descriptionView, canCreateDemoDb)) {

						if (reinit)
							saveOrientationPreference();

						final AppSettings settings = AppSettings.getInstance();

						// При необходимости запускаем обмены с серверами/моделью ЕГАИС
						if (settings.isAutoExchangeEnabled()) {
							ExchangeController.restartExchange(InitializationActivity.this);
						}

						// Подключим УТМ ЕГАИС
						if (settings.getAlcoholControlType() == AlcoholControlType.USE_UTM) {
							// Stop before start so repeated initializations restart the endpoints
							// rather than stacking them.
							UtmExchange.endpoints.stop(InitializationActivity.this);
							UtmExchange.endpoints.start(InitializationActivity.this);
						}

						if (!settings.isEvotorSmsRegistered()) {
							// The loader stays attached only for the duration of the registration
							// check and is stopped after it.
							engineState.getLoader().attach(InitializationActivity.this, descriptionView);
							engineState.getLoader().start();

							if (isNetworkAvailable()) {
								String deviceId = licenseChecker.getDeviceId();
								String hostPort = settings.getTransportModuleHost() + ":" + settings.getTransportModulePort();
								Location location = findBestLocation();
								// With no location the coordinates become 0.00000. Otherwise the
								// value is rounded half-up to 5 decimals, e.g. 55.7558261 becomes
								// 55.75583.
								BigDecimal latitude = new BigDecimal(location == null ? 0.0 : location.getLatitude()).setScale(5, RoundingMode.HALF_UP);
								BigDecimal lontitude = new BigDecimal(location == null ? 0.0 : location.getLongitude()).setScale(5, RoundingMode.HALF_UP);

								Response<CheckRequest.CheckResponse> response = null;
								try {
									response = ApiClient.service.check(new CheckRequest(deviceId, latitude, lontitude, hostPort)).execute();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// A successful body with show=true asks for SMS registration. With
								// show=false the device is marked registered and later runs skip
								// this block. An IOException, non-2xx status or empty body is
								// treated as no internet.
								if (response != null && response.isSuccessful() && response.body() != null) {
									boolean show = response.body().getShow();
									if (show)
										showNeedSmsRegistrationAlert = true;
									else
										settings.setEvotorSmsRegistered(true);
								} else
									showNeedInternetAlert = true;
							} else {
								showNeedInternetAlert = true;
							}

							engineState.getLoader().stop();
						}

						break;
					}
				}

			} catch (Throwable t) {
				// Any other Throwable leaves both flags false, so the
				// screen still finishes with RESULT_OK.
				t.printStackTrace();
			} finally {
				Locks.primaryLock.unlock();
			}


			// Exactly one of three posts runs, each on the main thread because dialogs and
			// activity results need it.
			if (showNeedInternetAlert) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						new InfoMessageDialog(InitializationActivity.this, getString(R.string.initialization_a_need_internet_caption), new InfoMessageDialog.OnCloseListener() {
							@Override
							public void onClosed() {
								// Повторяем итерацию с самоуничтожением
								initThread = null;
								// Clearing initThread before restarting lets the guard in
								// startInitThread pass, so the whole sequence, including the
								// readiness wait, repeats.
								startInitThread();
							}
						}).show();
					}
				});
			} else if (showNeedSmsRegistrationAlert) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Log.d("TabletPOS", "[InitializationThread] Calling onSmsRegRequired()");
						launchSmsRegistration();
					}
				});
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Log.d("TabletPOS", "[InitializationThread] Calling onAppLoadingFinish()");
						finishWithResult();
					}
				});
			}
		}

		@SuppressWarnings("ConstantConditions")
		private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing ConnectivityManager or no active network counts as offline.
			NetworkInfo networkInfo = (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
			return (networkInfo != null) && networkInfo.isConnected();
		}

		private Location findBestLocation() {
			Location loc = null;
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				// Only enabled providers are queried, using their last known fix and no fresh
				// request.
				List<String> providerList = lm.getProviders(true);
				for (String provider : providerList) {
					try {
						Location curLoc = lm.getLastKnownLocation(provider);
						// Keeps the fix with the smallest accuracy radius; e.g. gps at 5 m beats
						// network at 30 m.
						if (curLoc != null && (loc == null || loc.getAccuracy() > curLoc.getAccuracy()))
							loc = curLoc;
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
			}
			return loc;
		}
	}
}
