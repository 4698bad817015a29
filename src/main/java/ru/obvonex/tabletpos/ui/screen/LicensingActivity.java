/*
 * Screen for managing licenses held by the inherited licenseChecker. It shows the device id, lists
 * licenses with their active state, and offers saving the id to a file, requesting a license,
 * reloading the list and deleting entries. A LicenseSocketServer started from refreshContent
 * reports activations through onResult on its own thread, and that result is posted to the UI.
 * Every change (reload, delete, activation) ends in engineState.notifyLicensesChanged and a
 * rebuilt list adapter. Opening the screen requires the SERVICE_LICENSING right.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.licensing.LicenseSocketServer;
import ru.obvonex.tabletpos.licensing.model.LicenseType;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.LicenseRequestDialog;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;
import ru.evotor.utils.FileUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class LicensingActivity extends BaseSmartActivity implements LicenseSocketServer.ResultListener {
	
	/**
	 * Filled in by the generated ViewBinder, so these stay package-private and non-final.
	 */
	@Bind(R.id.device_id) TextView textViewDeviceID;
	@Bind(R.id.button_save) ImageButton buttonSave;
	@Bind(R.id.list) ListView lv;
	@Bind(R.id.button_request_license) Button buttonRequestLicense;
	@Bind(R.id.button_refresh_list) Button buttonRefresh;
	/**
	 * Held so LicenseLoadTask can dismiss the wait dialog that searchLicenses opened.
	 */
	private Dialog progressDialog;

	/**
	 * Created on the first refreshContent and interrupted when the screen stops.
	 */
	private LicenseSocketServer licenseChecker2 = null;

	// ЖЦ
	
	protected void onStop() {
		super.onStop();
		if(licenseChecker2 != null)
			licenseChecker2.interrupt();
	}
	
	protected void refreshContent() {
		refreshLicenseList();
		// The server is created, wired to licenseChecker and this listener, and started only once
		// per activity instance; later refreshes just rebuild the list and device id.
		if(licenseChecker2 == null) {
			licenseChecker2 = new LicenseSocketServer();
			licenseChecker2.setLicenseManager(licenseChecker);
			licenseChecker2.setListener(this);
			licenseChecker2.start();
		}
		textViewDeviceID.setText(licenseChecker.getDeviceId());
	}
	
	protected void prepareContent() {
		buttonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLicenses();
			}
		});
		buttonRequestLicense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLicense();
			}
		});
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDeviceId();
			}
		});
	}
	
	private void saveDeviceId() {
		new FileChooserDialog(this, R.string.dlg_fm_save_caption, new FileChooserDialog.FileChooserListener() {
			public void onResult(String parentPath, String name, ExportFormat format, Boolean compress) {
				if (name != null) {
					String fileName = parentPath + File.separator + name;
					if (!FileUtils.writeTextWithBom(new File(fileName), licenseChecker.getDeviceId())) {
						showMessageById(R.string.licensing_a_text_device_id_save_error);
					} else {
						FileUtils.scanFiles(LicensingActivity.this, new String[] {parentPath, fileName});
						showMessageById(R.string.licensing_a_text_device_id_saved);
					}
				}
			}
			public void onCancel() {}
		}, FileChooserDialog.FileChooserMode.SAVE).showWithDefaultName(null, "deviceid.txt");
	}

	protected Integer getCaptionResId() {
		return R.string.licensing_a_screen_caption;
	}
	
	protected void initContent() {
		inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_licensing, arenaLayout);
	}
	
	// Обработчики UI-сообщений
	
	private void refreshLicenseList() {
		// A fresh adapter is set instead of notifying the old one; getCount reads licenseChecker
		// directly, so the new adapter reflects the current list.
		lv.setAdapter(new LicensesAdapter(this));		
	}

	private void searchLicenses() {
		progressDialog = new WaitDialog(this, getString(R.string.licensing_a_text_wait_searching_licenses)).show();
		new LicenseLoadTask().execute();
	}
	
	private void requestLicense() {
		new LicenseRequestDialog(this, licenseChecker.getDeviceId()).show();
	}
	
	/**
	 * Position is an index into licenseChecker's current list, captured when the row was bound.
	 */
	private void confirmDeleteLicense(final int position) {
		new YesNoDialog(this, getString(R.string.licensing_a_text_are_you_really_want_to_delete_license, licenseChecker.getLicenseName(position)),
		        new YesNoDialog.ResultCallback() {
			@Override
			public void onResult(Boolean result) {
				// BooleanUtils.isTrue treats a null result the same as "no".
				if (BooleanUtils.isTrue(result)) {
					// The name is logged before removeLicense because afterwards the same index
					// points to a different license or none.
					EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM,
							String.format(getString(R.string.registered_event_removed_license_template), licenseChecker.getLicenseName(position)));
					licenseChecker.removeLicense(position);
					
					engineState.notifyLicensesChanged();
					
					refreshLicenseList();
				}
			}
		}).show();
	}
	
	// Адаптер списка
	
	private class LicensesAdapter extends BaseAdapter {
		/**
		 * getItem and getItemId both return the position, so rows are identified by index only.
		 */
		private LayoutInflater inflater;
		public LicensesAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return licenseChecker.getLicenseCount();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_license, null);
				holder = new ViewHolder();
				holder.textItem = (TextView) convertView.findViewById(R.id.text_item);
				holder.snItem = (TextView) convertView.findViewById(R.id.sn_item);
				holder.statusView = (TextView) convertView.findViewById(R.id.status);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item);
				holder.deleteButton = (Button) convertView.findViewById(R.id.button_delete_item);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse the cached views and are fully rebound below.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textItem.setText(licenseChecker.getLicenseName(position));
			holder.snItem.setText(licenseChecker.getLicenseSerial(position));
			boolean isActive = licenseChecker.isLicenseActive(position);
			holder.statusView.setText(isActive ? R.string.licensing_a_text_active_license : R.string.licensing_a_text_not_active_license);
			// Active licenses get the grey background, inactive ones white.
			holder.itemLayout.setBackgroundColor(getResources().getColor(isActive ? R.color.grey_background : R.color.white_background));
			// The listener is replaced on every bind so a recycled row deletes its current
			// position, not the one it showed before.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmDeleteLicense(position);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView textItem;
			TextView snItem;
			TextView statusView;
			LinearLayout itemLayout;
			Button deleteButton;
		}
	}

	// Вспомогательные методы

	private class LicenseLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * reloadLicenses runs off the UI thread. onPostExecute then does all UI and notification
		 * work on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			licenseChecker.reloadLicenses();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			logLoadedLicenses();
			engineState.notifyLicensesChanged();

			refreshLicenseList();
		}
	}
	
	/**
	 * Joins the names with ", ", e.g. "Base, Extra". An empty list logs an empty name list.
	 */
	private void logLoadedLicenses() {
		List<String> licenses = new LinkedList<String>();
		for (int ii = 0; ii < licenseChecker.getLicenseCount(); ii++)
			licenses.add(licenseChecker.getLicenseName(ii));
		EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM,
				String.format(getString(R.string.registered_event_loaded_licenses_template), StringUtils.join(licenses, ", ")));
	}

	@Override
	public void onResult(final boolean isLicenseActivated) {

		// Метод выполняется в отдельном потоке, поэтому делаем обращение к UI-потоку приложения

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reloads and reports success only when the server reports activation and a BASE
				// license now checks out.
				if (isLicenseActivated && licenseChecker.checkLicense(LicenseType.BASE)) {
					searchLicenses();
					showMessageById(R.string.licensing_a_text_license_activated);
				}
			}
		});
	}

	@Override
	protected boolean checkPrerequisites() {
		return hasPermission(UserRight.SERVICE_LICENSING);
	}
}
