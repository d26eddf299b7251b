/*
 * Runs the screen that scans for BLE devices and lists them. Each found or saved device reaches
 * myDeviceList only through a Handler message whose obj is "name+address". Permission, location
 * and Bluetooth checks must all pass before a scan starts, and a Timer posts a stop message ten
 * seconds later. Tapping a row opens a dialog that disconnects, connects or deletes the device
 * through ZhangApplication.bleBluetoothManager. Connection broadcasts then update each row's
 * status (1 connected, 2 not connected), or close the screen.
 */
package com.misano.yaoyaoyi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.misano.yaoyaoyi.application.ZhangApplication;
import com.misano.yaoyaoyi.bleutils.BleShareParam;
import com.misano.yaoyaoyi.bleutils.PermissionUtils;
import com.misano.yaoyaoyi.util.LogUtil;
import com.misano.yaoyaoyi.util.ShareParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//扫描设备
public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener{
	private ListView listViewDevice;
	private TextView textView1;
	private TextView buttonSearch;
	private RelativeLayout relativeLayoutSearchTop;
	
	/**
	 * Shows myDeviceList in the ListView; after each change to the list, notifyDataSetChanged must
	 * be called so the rows follow.
	 */
	private BleDeviceAdapter mBleAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private String TAG = "NST";
    /**
     * Rows to display, keyed by address; the handler's what==1 branch adds entries, goActivity's
     * delete removes them, and startSearch2 clears the list.
     */
    private List<MyDevice> myDeviceList;
	/**
	 * True from startSearch2 until the scan is stopped by the button, a row tap or the timer
	 * message; it decides whether the button starts or stops a scan.
	 */
	private boolean bSearch = false;
	/**
	 * Holds the pending ten-second stop task so stopTimer can cancel it before it fires.
	 */
	private TimerTask mTask;
	/**
	 * stopTimer sets this to null after cancelling it, so startTimer must recreate it before
	 * another schedule call.
	 */
	private Timer mTimer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchdevice);

		// 注册接收广播
		IntentFilter filter1 = new IntentFilter();
		// Only broadcasts with this exact action reach myBroadcastReceive; the registration is
		// undone in onDestroy.
		filter1.addAction("com.misano.yaoyaoyi");
		registerReceiver(myBroadcastReceive, filter1);
		
		//支持Android4.3之后的蓝牙4.0
		mBluetoothManager  = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Can be null on a device without Bluetooth; isBluetoothEnabled then returns false, so
		// checkBlue opens the Bluetooth settings instead of scanning.
		mBluetoothAdapter  = mBluetoothManager.getAdapter();

		// initView must run first: initEvent, initDevice and the handler all use the views, the
		// list and the adapter it creates.
		initView();
		initEvent();
		textView1.setText(getString(R.string.scandeving));	
		buttonSearch.setText(getString(R.string.scandev));
		// Posts the saved device, if any, so it is listed even before a scan finds anything.
		initDevice();
		// May start a scan at once when every check already passes.
		checkBlue();

	}

	/**
	 * Gate chain run in order: runtime permissions for this Android version, then location
	 * permission and location services, then the Bluetooth switch; a scan starts only when all
	 * three pass. Any earlier failure stops the chain, and the user must press the button again
	 * after fixing it.
	 */
	public void checkBlue(){
		// 检查蓝牙服务是否可用
		if (searchBluetoothDevice()) {
			// 检查权限
			boolean hasPermissions = checkPermissions();
			if (hasPermissions) {
				// 检查蓝牙是否开启
				boolean bluetoothEnabled = isBluetoothEnabled();
				// When Bluetooth is off, the code opens the system Bluetooth settings instead of
				// switching the adapter on itself.
				if (!bluetoothEnabled) {
					openAppSettingsBlueTooth(); //改为手动开启
				}else{
					// 启动搜索
					startSearch2();
				}
			}
		}
	}
	
	/**
	 * 检查蓝牙服务是否可用
	 * @return  注意时Android 12 与 Android 12 之前的版本 区别
	 */
	public boolean searchBluetoothDevice() {

		// Android 12
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {		 // Android 12
			// 检查是否有搜索和连接蓝牙设备的权限
			boolean bHasScanPermission = PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_SCAN);
			// On Android 12 and later all three Bluetooth permissions are required; lacking any
			// one of them counts as not granted.
			boolean bHasAdvertisePermission = PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE);
			boolean bHasConnectPermission = PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

			// These rationale flags are read before the request below, so they describe the state
			// before this request.
			boolean bHaShowRequestPermissionRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN);
			boolean bHaShowRequestPermissionRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADVERTISE);
			boolean bHaShowRequestPermissionRationale3 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT);

			// 蓝牙权限已全部授予
			if (bHasScanPermission && bHasAdvertisePermission && bHasConnectPermission) {
				Log.e("checkPermissions 11 =", "直接初始化蓝牙  888");
				return  true;
			}

			// 申请权限 BLUETOOTH_SCAN BLUETOOTH_ADVERTISE BLUETOOTH_CONNECT 同时申请
			String[] permissions1 = {Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT, };
			// The permission request shows a system dialog and returns at once, so this method
			// returns false and the user must start the search again after answering.
			PermissionUtils.requestPermission(this, permissions1, 1001);

			// 如果用户拒绝了权限 或者 禁止了弹窗
			if (PermissionUtils.checkPermission(this, Manifest.permission.BLUETOOTH_SCAN) &&
					!bHaShowRequestPermissionRationale1) {
				// 用户拒绝了权限，提示用户手动在应用设置中打开权限
				showPermissionDeniedDialog(getResources().getString(R.string.lluetoothpermissiondenied));
			} else if	(PermissionUtils.checkPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) &&
					!bHaShowRequestPermissionRationale2) {
				// 用户拒绝了权限，提示用户手动在应用设置中打开权限
				showPermissionDeniedDialog(getResources().getString(R.string.lluetoothpermissiondenied));
			} else if	(PermissionUtils.checkPermission(this, Manifest.permission.BLUETOOTH_CONNECT) &&
					!bHaShowRequestPermissionRationale3) {
				// 用户拒绝了权限，提示用户手动在应用设置中打开权限
				showPermissionDeniedDialog(getResources().getString(R.string.lluetoothpermissiondenied));
			}
			// Returning false here ends checkBlue without a scan, whatever the user answers in the
			// permission dialog.
			return  false;
		}

		// Android 12 以下
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {				// Android 6  到Android 11.
			// 检查是否有搜索和连接蓝牙设备的权限
			Log.e("checkPermissions 22 =", "Android 12 之前的版本");
			// From Android 6 to 11 scanning needs both location permissions, and also location
			// services switched on.
			boolean bHasLocationPermission = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
			boolean bHasCoeessLocationPermission = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
			boolean bHasShowRequestPermissionRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
			boolean bHasShowRequestPermissionRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

			// 位置权限已全部授予
			if	(bHasLocationPermission && bHasCoeessLocationPermission) {
				// Even with both permissions granted, a scan needs GPS or network location on;
				// otherwise the dialog links to the location settings.
				boolean locationEnabled2 = isLocationEnabled(this);
				if (!locationEnabled2) {
					showPermissionDeniedDialogGPS();
					return  false;
				}
				return  true;
			}

			// 申请权限
			String[] permissions2 = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
			// Request code 1002 here, while the Android 12 branch and checkPermissions both use
			// 1001.
			PermissionUtils.requestPermission(this, permissions2, 1002);

			// 如果用户拒绝了权限 或者 禁止了弹窗
			if (PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
					!bHasShowRequestPermissionRationale1) {
				// 用户拒绝了权限，提示用户手动在应用设置中打开权限
				showPermissionDeniedDialog(getResources().getString(R.string.locationpermissions));
			} else if	(PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
					!bHasShowRequestPermissionRationale2) {
				// 用户拒绝了权限，提示用户手动在应用设置中打开权限
				showPermissionDeniedDialog(getResources().getString(R.string.locationpermissions));
			}
			// Below Android 6 the method falls through to the final true, since permissions are
			// granted at install time.
			return false;   // 权限未授予，暂不搜索
		}
		return true;
	}
	

	
   /**
    * 检查权限
    *
    * @return
    */
    public boolean checkPermissions() {
		// Runs after searchBluetoothDevice passed, so on Android 12 and later a scan needs the
		// location permissions as well as the Bluetooth ones.
		Log.e("checkPermissions 11 =", "Build.VERSION = " + Build.VERSION.SDK_INT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {		 // Android  6 及以上
			//2. 检查是否有搜索和连接蓝牙设备的权限
			boolean bHasLocationPermission = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
			boolean bHasCoeessLocationPermission = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
			
			//位置权限，打开了
		    if	(bHasLocationPermission && bHasCoeessLocationPermission) {
				boolean locationEnabled2 = isLocationEnabled(this);
				if (!locationEnabled2) {
					showPermissionDeniedDialogGPS();
					return  false;
				}
		    	return  true;
			}
		    
		    //申请 位置 权限
			String[] permissions2 = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
			// Same pattern as above: the request is asynchronous, so false is returned and nothing
			// is scanned on this call.
			PermissionUtils.requestPermission(this, permissions2, 1001);
			return false;
        }

		// Android 6 以下
        return true;
    }
    
    	// 显示权限被拒绝的对话框
	private void showPermissionDeniedDialog(String strPermission) {

     	// The message joins the given permission text, a comma and a fixed suffix; Cancel only
     	// closes the dialog.
     	AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	builder.setMessage(strPermission + "，" + getResources().getString(R.string.setmanuallygrantpermissions))
     	.setPositiveButton(getResources().getString(R.string.gosetup), new DialogInterface.OnClickListener() { // 设置中心
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 // 用户选择去设置中心手动打开权限，跳转到应用详情设置页面
                 openAppSettings();
             }
         })
         .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { // 取消
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 // 用户选择取消，不执行任何操作
             }
         });
     	AlertDialog dialog = builder.create();
     	dialog.show();
    }

	// 显示权限被拒绝的对话框 GPS
	private void showPermissionDeniedDialogGPS() {
		// 设置中心权限
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Shown when both location permissions are granted but neither location provider is on.
		builder.setMessage(getResources().getString(R.string.locationpermissionsgps))
				.setPositiveButton(getResources().getString(R.string.gosetup), new DialogInterface.OnClickListener() { // 设置中心
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 用户选择去设置中心打开定位服务
						openAppGPSSettings();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { // 取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 用户选择取消，不执行任何操作
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openAppSettings() {
		// The package URI opens this app's own details page, where the user can grant permissions
		// by hand.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	private void openAppGPSSettings() {
		// Opens the system location source page, where the user can turn location services on.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果在非 Activity 环境中调用，需要添加此标志
		startActivity(intent);
	}

	/**
	 * 检查位置信息是否开启
	 * @return
	 */
	public boolean isLocationEnabled(Context context) {
		// Either provider counts; for example GPS off and network on returns true.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	 //返回
	public void clickBack(View v) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// The same button starts a scan or stops the one in progress; startSearch decides which
		// from bSearch.
		if (v.getId() == R.id.buttonSearch) {		
			startSearch();

		}
	}
	
  /**
	 * 检查蓝牙是否可用
	 * @return
	 */
	public boolean isBluetoothEnabled() {
		// A missing adapter is treated the same as Bluetooth being switched off.
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isEnabled();
		} else {
			// 设备不支持蓝牙
			return false;
		}
	}

	/**
	 * 启动系统设置中的蓝牙设置页面
	 */
	private void openAppSettingsBlueTooth() {
		// Opens the system Bluetooth page so the user can switch Bluetooth on there.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

    // 开启蓝牙
	public void turnOnBluetooth() {
		// Does nothing when the device has no Bluetooth adapter.
		if (mBluetoothAdapter != null) {
			ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
			mBluetoothAdapter.enable();
		}
	}

    private void initView() {
    	  relativeLayoutSearchTop = (RelativeLayout)findViewById(R.id.relativeLayouttop);
    	  // The "searching" bar stays hidden until startSearch2 shows it.
    	  relativeLayoutSearchTop.setVisibility(View.GONE);
    	  
    	  buttonSearch = (TextView)findViewById(R.id.buttonSearch);    	 
    	  textView1 = (TextView)findViewById(R.id.textView1);
    	  buttonSearch.setOnClickListener(this);
    	  listViewDevice = (ListView)findViewById(R.id.listViewDevice);
    	  
    	  // A fresh list on each onCreate; rows from an earlier instance are not kept.
    	  myDeviceList = new ArrayList<MyDevice>();
		  mBleAdapter = new BleDeviceAdapter(getApplicationContext(), myDeviceList );	
		  listViewDevice.setAdapter(mBleAdapter);	
		 
    }
    
    private void initEvent() {
	    listViewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap ends any scan and cancels the pending stop task before the dialog opens,
				// so the timer cannot fire while a choice is pending.
				stopTimer();
				if (bSearch) {
					bSearch = false;
					
					ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN);
					mBluetoothAdapter.stopLeScan(mLeScanCallback);		
					buttonSearch.setText(getString(R.string.scandev));
					relativeLayoutSearchTop.setVisibility(View.GONE);
				}
				
				goActivity(position);

			}
		});
    }
    
    
  	/**
  	 * 点击设备后弹出连接/断开/删除选项
  	 */
    public void  goActivity(final int position) {
    	
    	// Status 1 means connected (set by updateListUI); every other value gets the
    	// connect/delete menu.
    	int status = myDeviceList.get(position).getStatus();
		if (status == 1) { // 连接成功状态，点击后断开连接

			String decviceName = getString(R.string.disconnentdevice);
			String[] items = { decviceName };
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SearchDeviceActivity.this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:                         // 断开连接

							// The row is set to status 2 right after the disconnect call, without
							// waiting for the later broadcast.
							String strAddress = myDeviceList.get(position).getAddress();
							ZhangApplication.bleBluetoothManager.disConnectBle(strAddress);
							myDeviceList.get(position).setStatus(2);
							mBleAdapter.notifyDataSetChanged();
							break;

						case 1:
							break;
						default:
							break;
					}
				}
			});
			builder.show();
		}else{
			// Item 0 connects and item 1 deletes, matching the order of this array.
			String[] items = { getString(R.string.connentdevice), getString(R.string.deletedevice) };
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SearchDeviceActivity.this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Name and address are read before the switch, because deletion removes the
					// entry at position.
					String strAddress = myDeviceList.get(position).getAddress();
					String strName = myDeviceList.get(position).getName();
					switch (which) {
						case 0:                         // 连接
							// Only asks for a connection; the row changes to connected when a
							// broadcast with msgType 2 reaches updateListUI.
							ZhangApplication.bleBluetoothManager.reConnectBle(strAddress);

							break;

						case 1: // 删除
							myDeviceList.remove(position);
							mBleAdapter.notifyDataSetChanged();

							// Removes the address from BleShareParam's stored devices as well as
							// from the visible list.
							BleShareParam.deleteDeviceAddress(SearchDeviceActivity.this, strAddress);

							// If the deleted device is the one stored under strDevAddress, both
							// the stored address and name are set to "", so initDevice stops
							// listing it.
							String strShareAddres = ShareParam.getStringParam(SearchDeviceActivity.this, "strDevAddress");		// 蓝牙地址
							if (strAddress.equals(strShareAddres)) {

								ShareParam.putStringParam(SearchDeviceActivity.this, "strDevAddress", "");
								ShareParam.putStringParam(SearchDeviceActivity.this, "strDevName", "");
							}

							break;
						default:
							break;
					}
				}
			});
			builder.show();
		}
    	
    	
    }
    

    /**
     * All list changes go through this handler on the thread that created the activity; this lets
     * the Timer thread post its stop message safely.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what==1 adds a device: obj is "name+address", arg1 is the starting status and arg2
			// the saved flag (1 saved, 2 from scan).
			if (msg.what == 1) {

			    String strMsg = msg.obj.toString();
			    // The plus sign is escaped because split takes a regex; for "A+B" this gives name
			    // "A" as parts[0] and address "B" as parts[1].
			    String[] parts = strMsg.split("\\+");
				int iSize = myDeviceList.size();
				
				// The empty-list branch adds without a search; otherwise the address is looked up
				// first.
				if(iSize == 0){
					MyDevice md = new MyDevice();
					md.setAddress(parts[1]);	
					md.setName(parts[0]);
				    md.setStatus(msg.arg1);
				    md.setSave(msg.arg2);
					myDeviceList.add(md);
					mBleAdapter.notifyDataSetChanged();
				}else{
					// iFlag becomes 1 at the first row with the same address, so each address
					// appears at most once and a later repeat keeps the first entry's status and
					// saved flag.
					int iFlag = 0;
					for(int j = 0; j < iSize; j++){

                        String strAdd = myDeviceList.get(j).getAddress();
                        if(parts[1].equals(strAdd)){
                        	iFlag = 1;
                        	break;
                        }
                    }
					
					if(iFlag == 0){                                  // 添加设备列表
						MyDevice md = new MyDevice();
						md.setAddress(parts[1]);	
						md.setName(parts[0]);
					    md.setStatus(msg.arg1);
					    md.setSave(msg.arg2);
						myDeviceList.add(md);
						mBleAdapter.notifyDataSetChanged();
					}	


				}
				
			} else if (msg.what == 2) {
				// what==2 is the ten-second stop message from the TimerTask; it ends the scan and
				// resets the button and the bar.
				bSearch = false;				
				ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN);
				mBluetoothAdapter.stopLeScan(mLeScanCallback);			
				buttonSearch.setText(getString(R.string.scandev));
				relativeLayoutSearchTop.setVisibility(View.GONE);
			}
			
			// Returning false lets the Handler run its own handleMessage as well, which has
			// nothing to do here.
			return false;
		}
	});
	
    /**
 	 * BLE 扫描回调，发现目标设备后加入列表
 	 */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Called for every advertisement, often many times per device; duplicates are removed in
		// the handler.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Moves the work to the main thread before reading the device and posting to the
			// handler.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (device == null)
						return;
							int type = 0;    // 0=不可以连接； 1= 连接
							String strDevName = "";             //设备名称
							String strAddress = "";             //设备地址

							ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT);
							// Devices that advertise no name are dropped.
							String strDeviceName = device.getName();
							if (strDeviceName == null)
								return;

							// Only a device whose name equals this literal exactly, case included,
							// is listed; every other name leaves type at 0 and is ignored.
							if (strDeviceName.equals("TF818F(APP)"))	{   // 非通话设备
								type = 1;
								strDevName = strDeviceName;
								strAddress = device.getAddress();
							}
							if (type == 1) {
								Message msg = new Message();
								msg.what = 1;
								// Scan results enter as status 2 (not connected) with saved flag
								// 2; initDevice posts the saved device with flag 1.
								msg.arg1 = 2;				     	// 未连接
								msg.arg2 = 2;
								msg.obj = strDevName + "+" + strAddress;
								handler.sendMessage(msg);
							}

				}
			});
		}
	};

	/**
	 * Handles the connection broadcasts registered in onCreate.
	 */
	BroadcastReceiver myBroadcastReceive = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.e("广播", "----接收到的是----" + intent.getStringExtra("address"));
			// A missing msgType extra gives -1, which updateListUI ignores.
			int iMsgType = intent.getIntExtra("msgType", -1);
			String strAddress = intent.getStringExtra("address");
			// msgType 2 closes this screen before updateListUI is reached.
			if (iMsgType == 2) {

				finish();
				return;
			}
			// 更新连接状态
			 updateListUI(iMsgType ,strAddress);

		}
	};
    private void startSearch() {
		// Stop path: cancels the stop task first so it cannot post what==2 after the scan has
		// already ended here.
		if (bSearch) {             // 正在搜索，停止当前
			stopTimer();
			bSearch = false;
			
			ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);	
			buttonSearch.setText(getString(R.string.scandev));
			relativeLayoutSearchTop.setVisibility(View.GONE);
		} else {
				// Start path runs the full gate chain again, since permissions or switches may
				// have changed since onCreate.
				checkBlue();
		}
    	
    }

	/**
	 * Entered only from checkBlue once every check has passed.
	 */
	private void startSearch2(){
		bSearch = true;
		// Clearing and then running initDevice again keeps the saved device at the top of each new
		// result list.
		myDeviceList.clear();
		mBleAdapter.notifyDataSetChanged();
		buttonSearch.setText(getString(R.string.scanstop));
		relativeLayoutSearchTop.setVisibility(View.VISIBLE);
		//将已经保存的设备 加进去
		initDevice();

		// The scan runs until the handler receives what==2, the button is pressed or a row is
		// tapped.
		ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		// 10 秒后停止搜索
		mTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		};
		// Must come before schedule, because an earlier stopTimer leaves mTimer null.
		startTimer();
		mTimer.schedule(mTask, 10000);
	}
    
    //自动连接设备
    private void autoConnentDev(String strDev) {
    	// Marks the first row with this address that is not connected (2) and saved (1) as status
    	// 4, then asks for a reconnect; other rows are left as they are.
    	int iSize = myDeviceList.size();
        for(int j = 0; j < iSize; j++){

            String strAdd = myDeviceList.get(j).getAddress();
            int iDevState = myDeviceList.get(j).getStatus();
            int iDevSaveState = myDeviceList.get(j).getSave();
            
            Log.e("ctl", " 自动连接 连接设备。strAddress。。。+ " + strAdd + "   iDevState。。。+ " + iDevState);
        	// strDev must not be null, since equals is called on it.
        	if( strDev.equals(strAdd) && (iDevState == 2) && (iDevSaveState == 1)){
        		Log.e("ctl", " 自动连接 连接设备。。。。。。+ " + strAdd);
        		myDeviceList.get(j).setStatus(4);
				ZhangApplication.bleBluetoothManager.reConnectBle(strAdd);
        		break;
        	}
         }
    	
    }


    @Override
    protected void onResume() {
    	super.onResume();
	}
    
    @Override
    protected void onRestart() {
    	 super.onRestart();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels the pending stop task so it cannot post to the handler after the screen is gone.
		stopTimer();
		// Below Android 12 no scan permission is needed, so the scan is stopped without a check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		// Pairs with registerReceiver in onCreate; each registration needs exactly one unregister.
		unregisterReceiver(myBroadcastReceive);
		
	}
    
    private void startTimer() {
		// A Timer cannot be reused after cancel, so a null field means a new one is built here.
		if (mTimer == null) {
             mTimer = new Timer();
		}
	}
	
	private void stopTimer() {
		// Cancels all tasks on the timer and drops it; startTimer builds a new one on the next
		// scan.
		if (mTimer != null) {
			mTimer.cancel();
            mTimer = null;
         }
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
        }
	}

	private void initDevice(){
		// Reads the one stored device; goActivity's delete sets these values to "".
		String strAddress = ShareParam.getStringParam(SearchDeviceActivity.this, "strDevAddress");		// 蓝牙地址
		String strName = ShareParam.getStringParam(SearchDeviceActivity.this, "strDevName");			// 蓝牙名
		// An empty stored address means no saved device, so nothing is posted.
		if(!strAddress.equals("")){
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = 2;				     	// 未连接
			msg.arg2 = 1;                       // 保存过的数据
			// Goes through the handler like a scan result, so the address check there also applies
			// to the saved device.
			msg.obj = strName + "+" + strAddress;
			handler.sendMessage(msg);
		}
	}

	 /**
 	 * 更新从机和主机之间的连接状态
 	 * @param status 连接状态
 	 * @param strAddress 设备地址
 	 */
    private void updateListUI(int status, final String strAddress){

		// Acts only on status 2 (connected) and 0 (disconnected); every other value leaves the
		// list unchanged.
		LogUtil.e("TAG","设备连接成功  status = " + status);
		// Broadcast status 2 becomes row status 1, and 0 becomes row status 2, so the numbers do
		// not match one-to-one.
		if(status == 2){  // 连接成功
			LogUtil.e("TAG","设备连接成功 11 = " + strAddress);
			// strAddress must not be null, since equals is called on it; "" skips the update.
			if(!strAddress.equals("")){
				LogUtil.e("TAG","设备连接成功22 = " + strAddress);
				// Stops at the first matching row; since the handler never adds an address twice,
				// that is the only match.
				for(int i = 0; i < myDeviceList.size(); i++){
					if(strAddress.equals(myDeviceList.get(i).getAddress())){
                        myDeviceList.get(i).setStatus(1);
						mBleAdapter.notifyDataSetChanged();
						LogUtil.e("TAG","设备连接成功 33 = " + strAddress);
						break;
					}
				}

			}

		}else if(status == 0){ // 失去连接
			// Reverse case: a lost connection sets the matching row back to 2, which brings back
			// the connect/delete menu.
			if(!strAddress.equals("")){
				for (int j = 0; j < myDeviceList.size(); j++) {
					String strDBAddress = myDeviceList.get(j).getAddress();
					if (strAddress.equals(strDBAddress)) {

						// 将列表中的连接状态设为 非连接 状态
						myDeviceList.get(j).setStatus(2);
						mBleAdapter.notifyDataSetChanged();
						LogUtil.e("TAG","设备断开连接 33 = " + strDBAddress);
						break;
					}
				}

			}
		}

    }


    
    // 将十六进制的字符串转换成字节数组   
    public byte[] hexStringToBytes(String hexString) {   
        // Null or "" returns null rather than an empty array.
        if (hexString == null || hexString.equals("")) {   
            return null;   
        }   
        hexString = hexString.toUpperCase();   
        // Two characters make one byte; with an odd length the last character is ignored, so "ABC"
        // gives one byte.
        int length = hexString.length() / 2;   
        char[] hexChars = hexString.toCharArray();   
        byte[] d = new byte[length];   
        for (int i = 0; i < length; i++) {   
            int pos = i * 2;   
            // The high nibble is shifted left four bits: "1A" gives (1 << 4) | 10 = 26.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));   
        }   
        return d;   
    }   
    
    // 将字符转换成字节
    private byte charToByte(char c) {   
        // Position in the upper-case digit table; any character not in it gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);   
    }   
    
    /**
     * Splits a byte into its eight bits, with the most significant bit first.
     */
    private byte[] getBooleanArray(byte b) {
		    byte[] array = new byte[8];
		    // Fills from index 7 down and takes the low bit each step: 5 gives {0,0,0,0,0,1,0,1}.
		    // Sign extension from the shift never reaches the eight bits that are read.
		    for (int i = 7; i >= 0; i--) {
		    array[i] = (byte) (b & 1);
		    b = (byte) (b >> 1);
		    }
		    return array;
	}  
}
