/*
 * Lets the user pick a Bluetooth device and returns its address and name together with the
 * auto-enable, auto-disable and connection-type choices. onCreate registers a single receiver for
 * four broadcasts and builds a two-section list of bonded and discovered devices. onStart either
 * asks for Bluetooth to be switched on or starts discovery. Clicking an entry cancels discovery
 * and finishes at once for a bonded device, or starts bonding and finishes when the bond broadcast
 * reports success. The flags waitingForBluetoothEnabling and waitingForBonding, together with
 * pairedDevice, block discovery restarts and further clicks while either wait is pending.
 */
package com.obvonex.drivers.paycard.settings;

import com.obvonex.drivers.input.settings.res;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

public class BluetoothSearchActivity extends Activity {


	/**
	 * Result extras that are set only when a device was chosen.
	 */
	public final static String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
	public final static String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";

	/**
	 * These three extras are read as input in onCreate and written back as output. The two
	 * checkbox values are "1" or "0", and the connection type is one of arrayConTypesValue.
	 */
	public final static String EXTRA_BLUETOOTH_AUTOENABLE = "EXTRA_BLUETOOTH_AUTOENABLE";
	public final static String EXTRA_BLUETOOTH_AUTODISABLE = "EXTRA_BLUETOOTH_AUTODISABLE";
	public final static String EXTRA_BLUETOOTH_CONNECTION_TYPE = "EXTRA_BLUETOOTH_CONNECTION_TYPE";


	/**
	 * Request code for the system enable-Bluetooth dialog, checked in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 1;

	/**
	 * Holds bonded devices as "name\naddress" strings; startDiscovery refills it on every search.
	 */
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	/**
	 * Holds unbonded devices found during discovery, in the same "name\naddress" form, without
	 * duplicate addresses.
	 */
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/**
	 * Combines both lists under section headers and is the adapter that the ListView actually
	 * shows.
	 */
	private SeparatedListAdapter dataAdapter;

	private BluetoothAdapter btAdapter;

	/**
	 * Spinner labels, parallel to arrayConTypesValue: the spinner position indexes the value, and
	 * an input type of n selects position n-1. For example, input "3" selects position 2, and "3"
	 * is returned again.
	 */
	String[] arrayConTypes = {"Обычное подключение",
			"Небезопасное подключение",
	"Альтернативное подключение"};
	String[] arrayConTypesValue = {"1",
			"2",
	"3"};


	/**
	 * Set while the enable dialog is pending; the STATE_ON broadcast clears it and then starts the
	 * search.
	 */
	private boolean waitingForBluetoothEnabling  = false;
	/**
	 * Set from startBounding until stopBounding. While it is set, clicks are ignored, searches do
	 * not start and the end of discovery leaves the title alone.
	 */
	private boolean waitingForBonding  = false;

	/**
	 * Device being bonded; while it is non-null, pairDeviceAndClose ignores new requests.
	 */
	private BluetoothDevice pairedDevice = null;

	// BroadcastReceiver для событий Bluetooth
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Получение объекта BluetoothDevice из Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because they already appear in the paired section.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED)
					return;

				String deviceName = device.getName();
				String deviceAddress = device.getAddress();
				// A nameless device is listed as "\n" plus its address, so the last-17-character
				// rule still finds the address.
				if (deviceName == null) deviceName = "";
				boolean isFound = false;
				for (int i = 0; i < mNewDevicesArrayAdapter.getCount(); i++) {
					String item= mNewDevicesArrayAdapter.getItem(i);
					// A Bluetooth address string such as "00:11:22:33:44:55" has exactly 17
					// characters and always ends the entry, so comparing the tails removes devices
					// reported more than once.
					String itemAddr= item.substring(item.length()-17);

					if (itemAddr.equals(deviceAddress)) {
						isFound = true;
						break;
					}
				}

				if (!isFound) {
					mNewDevicesArrayAdapter.add( deviceName+"\n"+deviceAddress);
					dataAdapter.notifyDataSetChanged();
				}
			}

			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Restores the title and hides the progress bar only when no new discovery is
				// running and no bond is pending, since bonding keeps its own title.
				if (!btAdapter.isDiscovering()) { // есть еще изменения, дальнейший анализ штатными функциями

					if (!waitingForBonding)
						stopDiscovery();
				}

			}else  if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Обработать изменение состояния модуля
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch(state) {
				case BluetoothAdapter.STATE_OFF:
					// Switching the adapter off ends the activity with an error toast, and the
					// result stays RESULT_CANCELED unless it was set earlier.
					closeActivity("Bluetooth адаптер выключен");          
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					break;
				case BluetoothAdapter.STATE_ON:
					// The flag is cleared before startSearchDevices because that method refuses to
					// run while the flag is set.
					if (waitingForBluetoothEnabling){
						waitingForBluetoothEnabling  = false;
						startSearchDevices();
					}
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				}

			}else  if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// -1 is the fallback when the broadcast lacks either state extra.
				int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
				int newBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

				if (waitingForBonding){

					// Reacts only to transitions out of BOND_BONDING while a bond started here is
					// pending: BONDED returns pairedDevice, and NONE shows an error and keeps the
					// activity open.
					if (prevState==BluetoothDevice.BOND_BONDING){

						if (newBondState==BluetoothDevice.BOND_BONDED){
							//завершение работы с objects,devices
							closeActivity(pairedDevice);    
						}else 
							if (newBondState==BluetoothDevice.BOND_NONE)
								showError("Ошибка при установке сопряжения с устройством");

						// Runs on every exit from BONDING, including success, so the flag, the
						// device and the disabled list are reset in each case.
						stopBounding();

					}

				}

			}
		}
	};

	// Установка обработчик событий Item Click  
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			// Clicks are ignored while the enable dialog or a bond is pending.
			if (waitingForBonding||waitingForBluetoothEnabling) 
				return;            	      

			// Discovery is stopped before pairing so that scanning does not compete with the
			// bonding work.
			btAdapter.cancelDiscovery();// Отменяем поиск устройств!!!!


			// Получение MAC-адреса устройства, отображается в последних 17 символах!!!!!
			TextView tv= (TextView)v;
			String address = tv.getText().toString();
			// For the entry "Printer\n00:11:22:33:44:55" (length 25), the address is the last 17
			// characters, and the name is the first 25-18 = 7 characters, "Printer", which also
			// drops the newline.
			address = address.substring(address.length()-17);

			// Получить имя устройства
			String name = tv.getText().toString();
			name= name.substring(0, name.length()-18);


			pairDeviceAndClose(address,name);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition( res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));  

		//включение ProgressBar в заголовке
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(res.get(this, "paycard_bluetooth_settings", "layout"));

		// Any path that finishes without setting a result, such as the error closes, reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);//результат по умолчанию

		// Получить локальный Bluetooth адаптер
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Returning here skips registering the receiver, and onDestroy's null check then skips
		// unregistering it.
		if (btAdapter == null) {
			closeActivity("Bluetooth адаптер не найден");
			return;
		}


		// Зарегистрировать BroadcastReceiver для событий Bluetooth
		IntentFilter filter= new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// The same receiver is registered once for each action, and onReceive dispatches on the
		// action string.
		this.registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);   
		filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		this.registerReceiver(mReceiver, filter);


		// Инициализация ArrayAdapter для спаренных устройство и новых устройств
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, res.get(this, "paycard_device_name", "layout") );
		mNewDevicesArrayAdapter    = new ArrayAdapter<String>(this, res.get(this, "paycard_device_name", "layout") );

		// Sections are added in order, so bonded devices are listed above found ones.
		dataAdapter = new SeparatedListAdapter(this);
		dataAdapter.addSection("Подключенные устройства",mPairedDevicesArrayAdapter);
		dataAdapter.addSection("Доступные устройства", mNewDevicesArrayAdapter);

		// Привязать адаптер данных к элементу ListView
		ListView pairedListView = (ListView) findViewById(res.get(this, "listDevices", "id"));
		pairedListView.setAdapter(dataAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		// список типов подключения
		Spinner sp = (Spinner)findViewById(res.get(this, "spinnerConnectionType", "id"));  
		ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayConTypes);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		sp.setAdapter(adapter);  

		//получение входных параметров
		final Intent intent = getIntent();
		// When extras are present, all three input keys are read and dereferenced, so each must be
		// given as a string, and the connection type must be "1" to "3".
		if (intent!=null){
			final Bundle extras = intent.getExtras();
			if (extras!=null){

				((CheckBox)findViewById(res.get(this, "cbBluetoothEnable", "id"))).setChecked(extras.getString(EXTRA_BLUETOOTH_AUTOENABLE).equals("1"));
				((CheckBox)findViewById(res.get(this, "cbBluetoothDisable", "id"))).setChecked(extras.getString(EXTRA_BLUETOOTH_AUTODISABLE).equals("1"));
				((Spinner)findViewById(res.get(this, "spinnerConnectionType", "id"))).setSelection(Integer.parseInt(extras.getString(EXTRA_BLUETOOTH_CONNECTION_TYPE))-1);
			}

		}

	}

	private void showError(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the message and finishes without touching the result, which stays RESULT_CANCELED
	 * unless it was set before.
	 */
	private void closeActivity(String error){        
		showError(error);     
		finish();//Закрыть  Activity
	}

	/**
	 * Returns the device together with the current checkbox and spinner values; a null device does
	 * nothing and leaves the activity open.
	 */
	private void closeActivity(BluetoothDevice device){
		if (device!=null){

			Intent intent = new Intent();// создаем Intent для отправки результата

			intent.putExtra(EXTRA_DEVICE_ADDRESS,device.getAddress());
			intent.putExtra(EXTRA_DEVICE_NAME,device.getName());

			intent.putExtra(EXTRA_BLUETOOTH_AUTOENABLE, ((CheckBox)findViewById(res.get(this, "cbBluetoothEnable", "id"))).isChecked()? "1" :"0");
			intent.putExtra(EXTRA_BLUETOOTH_AUTODISABLE, ((CheckBox)findViewById(res.get(this, "cbBluetoothDisable", "id"))).isChecked()? "1" :"0");
			// Maps the spinner position back to its value: position 0 returns "1".
			intent.putExtra(EXTRA_BLUETOOTH_CONNECTION_TYPE,arrayConTypesValue[((Spinner)findViewById(res.get(this, "spinnerConnectionType", "id"))).getSelectedItemPosition()]);


			setResult(RESULT_OK, intent);
			finish();//Закрыть  Activity
		}

	}



	/**
	 * Back also returns RESULT_OK, but with only the three option extras and no device address or
	 * name.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();// создаем Intent для отправки результата

		intent.putExtra(EXTRA_BLUETOOTH_AUTOENABLE,((CheckBox)findViewById(res.get(this, "cbBluetoothEnable", "id"))).isChecked()? "1" :"0");
		intent.putExtra(EXTRA_BLUETOOTH_AUTODISABLE,((CheckBox)findViewById(res.get(this, "cbBluetoothDisable", "id"))).isChecked()? "1" :"0");
		intent.putExtra(EXTRA_BLUETOOTH_CONNECTION_TYPE,arrayConTypesValue[((Spinner)findViewById(res.get(this, "spinnerConnectionType", "id"))).getSelectedItemPosition()]);

		setResult(RESULT_OK, intent);
		finish();//Закрыть  Activity

		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Plays the slide-out animation matching the slide-in set in onCreate.
		overridePendingTransition( res.get(this, "paycard_hold", "anim"), res.get(this, "paycard_pull_out_to_right", "anim"));
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// определяем, включен ли на устройстве Bluetooth-модуль
		if(!btAdapter.isEnabled()){
			// если модуль в данный момент выключен, то предложим его включить
			waitingForBluetoothEnabling  =true;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
		}else
			startSearchDevices();

	}



	@Override
	protected void onDestroy() {
		// Cancels any running scan and removes the receiver, both of which exist only when an
		// adapter was found.
		super.onDestroy();
		// Проверить наличие Bluetooth
		if (btAdapter != null) {
			btAdapter.cancelDiscovery() ; 
			this.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(res.get(this, "paycard_bluetooth_menu", "menu"), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The find-devices menu item restarts the search, subject to the same guards as
		// startSearchDevices.
		if(item.getItemId()==res.get(this, "menu_find_devices", "id"))
			startSearchDevices();
		return super.onOptionsItemSelected(item);
	}

	// обработчих сообщений
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_ENABLE_BLUETOOTH:
			// A refusal closes the activity. Acceptance needs no action here, because the STATE_ON
			// broadcast clears the waiting flag and starts discovery.
			if (resultCode != RESULT_OK) {
				closeActivity("Не удалось включить модуль Bluetooth");                
			}
			break;
		}
	}

	//запуск поиск устройств
	private void startSearchDevices(){
		// A search starts only when no wait is pending and the adapter is on.
		if (!waitingForBluetoothEnabling&&!waitingForBonding&&btAdapter.isEnabled()) startDiscovery();
	}


	//поиск устройств
	private void startDiscovery(){
		// Очистить адаптер списка
		mNewDevicesArrayAdapter.clear();

		// Both lists are rebuilt on every search: found devices start empty, and bonded devices
		// are reloaded from the adapter.
		mPairedDevicesArrayAdapter.clear();
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();        
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice pairedDevice : pairedDevices)
				mPairedDevicesArrayAdapter.add( pairedDevice.getName() + "\n" + pairedDevice.getAddress() );
		}
		dataAdapter.notifyDataSetChanged();

		// включение ProgressBar в заголовке    
		setProgressBarIndeterminateVisibility(true);  
		setTitle("Поиск устройств...");

		// Если поиск уже идет, то нужно остановить его
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}

		// Запустить поиск устройств
		btAdapter.startDiscovery();
	}

	//останавка поиска устройств
	private void stopDiscovery(){
		// выключение ProgressBar в заголовке
		setProgressBarIndeterminateVisibility(false);  
		setTitle("Выбор устройства"); 

	}


	/**
	 * Disables the list and records the device, then sets the title and flag shown while the bond
	 * broadcast is awaited.
	 */
	private void startBounding(BluetoothDevice device){

		((ListView) findViewById(res.get(this, "listDevices", "id"))).setEnabled(false);
		pairedDevice = device;

		setProgressBarIndeterminateVisibility(true);  
		setTitle("Сопряжение..."); 
		waitingForBonding = true;      	
	}

	/**
	 * Undoes startBounding: it clears the flag and the device, restores the selection title and
	 * re-enables the list.
	 */
	private void stopBounding(){
		waitingForBonding = false;
		setProgressBarIndeterminateVisibility(false);  
		setTitle("Выбор устройства"); 

		pairedDevice = null;
		((ListView) findViewById(res.get(this, "listDevices", "id"))).setEnabled(true);
	}

	/**
	 * Requests made while a bond is pending are dropped. The address is upper-cased for
	 * getRemoteDevice, and an address it rejects leaves device null, so nothing happens.
	 */
	private void pairDeviceAndClose(String address, String name) {
		if (pairedDevice != null) return;
		BluetoothDevice device = null;
		try {
			device = btAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
		}
		catch (IllegalArgumentException e) {}
		if (device != null) {
			pairDevice(device);
		}
	}


	private void pairDevice(BluetoothDevice device){

		//закрываем если уже сопряжено
		int bondState = device.getBondState();
		// An already bonded device is returned at once without bonding.
		if(bondState == BluetoothDevice.BOND_BONDED) {

			closeActivity(device);
		}else 
			// если устройство не сопряжено, то нужно выполнить сопряжение

			if (bondState == BluetoothDevice.BOND_NONE||bondState == BluetoothDevice.BOND_BONDING) {


				//выполняем сопряжение
				startBounding(device);            		

				try {
					// createBond is looked up by reflection and called with no arguments, and its
					// Boolean result tells whether the bond start was accepted. A device already
					// in BOND_BONDING keeps waiting for the broadcast even when the start is
					// refused.
					Method method = device.getClass().getMethod("createBond", (Class[]) null);
					Object started = method.invoke(device, (Object[]) null);
					// A refused start gives no bond-state change, so selection mode is restored.
					if (Boolean.FALSE.equals(started) && bondState == BluetoothDevice.BOND_NONE)
						stopBounding();
				}
				catch (Exception e) {
					e.printStackTrace();  

					// Any reflection failure leaves no bond attempt, so selection mode is
					// restored.
					stopBounding();
				}

			}
	}





}
