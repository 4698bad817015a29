/*
 * Collects a barcode string from device drivers and from a camera scan activity into the shared
 * text/value fields, which callers read through getValue. The constructor puts a key listener on
 * the host so that a volume-up press calls startScan. startScan asks for request code 1000, so the
 * host must pass its activity results to handleActivityResult for a camera scan to arrive.
 * startListening registers one listener with each engine device that is present, and stopListening
 * clears them, so the two calls should be paired.
 */
package ru.obvonex.tabletpos.ui.input;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.transport.DriverListener;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;

public abstract class BarcodeInputBase 
{
	protected EngineFacade engine;
	protected ActivityHost host;

	protected String text = "";
	protected String value = null;
	
	public BarcodeInputBase(EngineFacade engine, ActivityHost host)
	{
		this.engine = engine; 
		this.host = host;
		
		attachKeyListener();
	}
	
	private void attachKeyListener() {
		if (host == null) return;
		
		host.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Both the down and up events of volume-up return true, but only the down event
				// starts a scan, so one press launches one scan.
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						startScan();
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	protected void setText(String text)
	{
		// Both fields are set together. After clear, text is empty but value is null, so getValue
		// returns null until a barcode arrives.
		this.value = this.text = text;
	}
	
	public String getValue() 
	{
		return value;
	}
	
	public void clear()
	{
		this.text = "";
		this.value = null;
	}
	
	public void startListening()
	{
		DriverListener listener = new DriverListener() {

			@Override
			public void onMessage(String barcode) {
				// Driver barcodes are dropped while the host window lacks focus, so this input
				// does not change while another window is in front. With no host, every non-null
				// barcode is accepted.
				if (barcode != null && (host == null || host.hasWindowFocus()))
				{
					setText(barcode);
				}				
			}
			
		};
		
		if (engine.getKkm() != null) {
			engine.getKkm().setDriverListener(listener);
		}
		
		if (engine.getScales() != null) {
			engine.getScales().setListener(listener);
		}
		
		if (engine.getTareScales() != null) {
			engine.getTareScales().setListener(listener);
		}

		if (engine.getFiscalDevice() != null) {
			engine.getFiscalDevice().setListener(listener);
		}
	}
	
	public void stopListening()
	{
		if (engine.getKkm() != null) {
						engine.getKkm().setDriverListener(null);
		}
		
		if (engine.getScales() != null) {
			engine.getScales().setListener(null);
		}
		
		if (engine.getTareScales() != null) {
			engine.getTareScales().setListener(null);
		}
		
		if (engine.getFiscalDevice() != null) {
			engine.getFiscalDevice().setListener(null);
		}
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent intent) 
	{
		boolean handled = false;
		// 1000 matches the request code passed in startScan. A result other than RESULT_OK leaves
		// the value unchanged and returns false.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				setText(intent.getStringExtra("SCAN_RESULT"));
				handled = true;
			}
		}
		return handled;
	}
	
	public void startScan() 
	{	
		// The scan intent starts only when some camera faces back; otherwise an info dialog
		// reports that no suitable camera exists.
		if (hasBackCamera())
		{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			host.startActivityForResult(intent, 1000);
		}
		else
		{
			new InfoMessageDialog(host.getContext(), 
								  host.getContext().getString(R.string.msg_camera_no_suitable_camera)).show();
		}
	}
	
	private boolean hasBackCamera()
	{
		boolean hasCamera = false;
	
		// The loop stops at the first back-facing camera. With zero cameras it never runs and
		// false is returned.
		for(int i = 0; i < Camera.getNumberOfCameras(); ++i) 
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(i, info);
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	        	hasCamera = true;
	            break;
	        }
		}
		
		return hasCamera;
	}
}
