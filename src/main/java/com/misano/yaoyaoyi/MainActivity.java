/*
 * Main screen that mirrors and controls a BLE device and also plays local music. A 100 ms refresh
 * thread posts message 3, so the UI thread redraws every widget from the 18-byte devData status
 * block that the BLE sync callback overwrites. Button handlers first pass the checkBlueInfo gate,
 * then send one-byte command codes framed by sendByte. At start it scans for the saved device
 * address and reconnects, with Timer tasks posting back through the handler as timeouts. Local
 * songs from the media store play through a MediaPlayer whose Visualizer FFT feeds a 48-bar
 * spectrum view; random frames animate it when the device reports a timer value outside mode 1.
 * Permission steps return false early, so the user repeats a tap after granting.
 */
package com.misano.yaoyaoyi;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.misano.yaoyaoyi.application.ZhangApplication;
import com.misano.yaoyaoyi.bleutils.BleConnectOrSyncCallback;
import com.misano.yaoyaoyi.bleutils.PermissionUtils;
import com.misano.yaoyaoyi.util.ShareParam;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    private String TAG = "zhang";

    /**
     * Loop condition for the refresh thread started by startThread; onDestroy sets it false to end
     * the 100 ms loop.
     */
    private volatile boolean bStopthread = true;

    /**
     * Set true when local playback starts or resumes, false when it is paused or stopped.
     */
    private boolean bStopSend = false;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * True from the moment a scanned device matches the saved address (handler message 5) until
     * the connection callback reports or the 6 s timeout (message 6) fires; while set, goToScan
     * shows a toast instead of opening the search screen.
     */
    private boolean bReConnectBle = false;

    /**
     * Nine-byte buffer; handler message 2 clears bit 7 of index 7 through setBitValue.
     */
    private byte[] command = new byte[9];

    /**
     * Last peak frequency from onFftDataCapture, after wrapping modulo 256 and clamping into
     * 50..210.
     */
    int command1 = 127;

    /**
     * devOnLine is 1 only while the BLE callback last reported state 2. devMode holds the mode
     * byte from the previous refresh, or -1 when offline. devAddress is the address from the
     * latest connection callback and is what clickScan disconnects.
     */
    private int devOnLine = 0;
    private int devMode = -1;
    private String devAddress = "";


    private ImageView imageView8;
    private ImageView imageView15;
    private ImageView imageView30;

    private Button btn_mode1;
    private Button btn_mode2;
    private Button btn_mode3;

    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private Button btn_7;

    /**
     * Running maximum and minimum of the peak frequency before wrapping; the minimum starts high
     * so the first measurement replaces it.
     */
    int commandmax = 0;
    int commandmin = 1894921;


    private ImageView imageViewVVol1;
    private ImageView imageViewVVol2;
    private ImageView imageViewVVol3;
    private ImageView imageViewVVol4;
    private ImageView imageViewVVol5;
    private ImageView imageViewVVol6;
    private ImageView imageViewVVol7;
    private ImageView imageViewVVol8;
    private ImageView imageViewVVol9;
    private ImageView imageViewVVol10;
    private ImageView imageViewDevS;

    /**
     * One timer is shared by all timeout tasks. stopTimer cancels it and sets it to null, and
     * startTimer recreates it before each schedule because a cancelled Timer accepts no new tasks.
     */
    Timer timer = new Timer();

    /**
     * Task that ends the 1 s FFT warm-up after the first capture of a song.
     */
    TimerTask timerTask1 = null;

    /**
     * Holds whichever task was scheduled last: the 3 s scan timeout (message 4) or the 6 s
     * reconnect timeout (message 6). stopScan and the connection callback cancel it.
     */
    TimerTask timerTask2 = null;

    private TextView selectMusic;

    private Button btnPlayorpause;

    /**
     * Index into songs of the current track; -1 means none chosen yet, and several handlers return
     * early on that value.
     */
    private int current_music = -1;

    //0 顺序播放  1 单曲循环  2 随机播放
    private int repeatMode = 0;

    /**
     * Created once by initLocalPlayer; stopLocalMusic releases it and sets it to null, after which
     * checkSelfPermissionMusic builds a new one.
     */
    private MediaPlayer mMediaPlayer;

    private Cursor cursorMelody;

    public boolean isLianjie = false;

    /**
     * The progress thread in getMusicProgress keeps looping while this is false; onDestroy sets it
     * true to end it.
     */
    private volatile boolean stop = false;

    private SeekBar musicSB;

    private TextView progress;

    private TextView duration;

    private AudioManager audioManager;

    //焦点的监听
    private MyOnAudioFocusChangeListener mListener;

    /**
     * Three states for FFT use. 0 means no capture yet for the current song, 1 means the 1 s timer
     * is running, and 2 means handler message 1 has arrived, so captures update the view and
     * command1. Picking a song from the list resets it to 0.
     */
    private int startMusicSend = 0;

    RelativeLayout relativeLayoutSeekBar;

    /**
     * Attached to the player's audio session by setupVisualizerFxAndUI. It is enabled when
     * playback starts or resumes and disabled on pause and stop.
     */
    Visualizer mVisualizer = null;

    private boolean bSetHigh = false;

    private RelativeLayout relativeLayoutcenter;

    private RelativeLayout relativeLayoutcenterybg;



    int ringerMode = AudioManager.RINGER_MODE_NORMAL;

    private LinearLayout mLinearLayout;

    private VisualizerView mVisualizerView;

    /**
     * Songs listed by searchMusic; their positions are the indexes held in current_music and
     * shown by the list dialog.
     */
    private ArrayList<Song> songs = new ArrayList<>();


    private TextView tv_time8;
    private Thread t3;


    TelephonyManager manager;
    MyPhoneStateListener mpsListener;

    int[][] byteArray = new int[250][1024];

    /**
     * 250 random spectrum frames of 1024 bytes, filled by initFftData and shown in turn by
     * setFftData.
     */
    byte[][] byteArray2 = new byte[250][1024];

    /**
     * Index of the next random frame to show; setFftData wraps it to 0 at 250.
     */
    int iNum = 0;

    int iNum2 = 0;




    /**
     * Bound to the thread that constructs the activity. It dispatches the codes posted by timers,
     * threads and scan callbacks: 1 ends the FFT warm-up, 2 clears bit 7 of command[7], 3 redraws
     * the device widgets, 4 ends the scan, 5 reconnects to the saved device, 6 closes the
     * reconnect window.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what==1){
                startMusicSend = 2;

            }else if(msg.what==2){

                command[7] = setBitValue(command[7], 7, (byte) 0x00);
            }else if (msg.what==3){

                updataBtnImg();

            }else if (msg.what==4){  //扫描完成

                stopScan();

            } else if(msg.what==5){

                // Stop scanning first; stopScan also cancels the pending 3 s scan timeout in
                // timerTask2 before that field is replaced below.
                stopScan();

                bReConnectBle = true;

                String strDevAddress = ShareParam.getStringParam(MainActivity.this,"strDevAddress");

                // The address is read from preferences rather than message.obj; the scan callback
                // sends this message only when the two are equal.
                ZhangApplication.bleBluetoothManager.reConnectBle(strDevAddress);

                timerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                };
                // Recreate the timer if stopTimer dropped it, since scheduling needs a live Timer.
                startTimer();
                timer.schedule(timerTask2, 6 * 1000);

            } else if(msg.what==6){

                // If the connection callback came first, it has already cancelled this task and
                // cleared the flag; otherwise this ends the 6 s window so manual scanning is
                // allowed again.
                bReConnectBle = false;


            }


        }
    };

    private int REQUEST_EXTERNAL_STORAGE = 1;

    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private List<String> permissions = new ArrayList<>();

    /**
     * Set once music permissions are granted and the song list, player, visualizer and call
     * listener are built; stopLocalMusic clears it so the next music action rebuilds them.
     */
    private boolean bInitMusic = false;

    /**
     * Cleared in onCreate when the device lacks the Bluetooth feature; checkBlueInfo then shows a
     * dialog whose only button exits the app.
     */
    private boolean bBluetoothHardwareSupported = true;

    /**
     * Sequence byte for sendByte frames, kept in 0..255 by resetting to 0 once it reaches 256.
     */
    private int iSendNum = 0;

    /**
     * Nine backgrounds for the central ring, indexed by the status value 0..8 from devData[7].
     */
    private int []yuanBgArr = new int[]{R.mipmap.yuan0,R.mipmap.yuan1,R.mipmap.yuan2,R.mipmap.yuan3,R.mipmap.yuan4,
            R.mipmap.yuan5,R.mipmap.yuan6,R.mipmap.yuan7,R.mipmap.yuan8};

    /**
     * Latest status block from the device. Index 0 is 0xFF until the first sync. 3 is btn_4 state,
     * 4 play state, 5 volume level, 6 mode, 7 ring level 0..8, 8 a time value bucketed to 8, 15 or
     * 30, and 9 a button flag. 10-11 and 12-13 are big-endian progress and length, and 14-15 a
     * big-endian timer value.
     */
    private byte[] devData = new byte[18];

    /**
     * Play-state byte last applied by setStateFormBle; in mode 1 the button icon is rewritten only
     * when devData[4] differs from it. initDevData resets it to 0xFF.
     */
    private byte bMusicData = -1;

    /**
     * Order matters. Views are bound before anything draws, and the status block is reset before
     * the refresh thread starts. The BLE callback is registered before reConnectBle can trigger a
     * connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        // May be null when the platform has no adapter; isBluetoothEnabled treats that as
        // disabled.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        //用于设置声音的大小
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager =(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mListener = new MyOnAudioFocusChangeListener();

        initView();

        ringerMode = audioManager.getRingerMode();
        // Starts the progress polling thread; it idles until a player exists.
        getMusicProgress();

        //判断蓝牙硬件是否存在
        if (!isBluetoothHardwareSupported()) {
            bBluetoothHardwareSupported = false;
        }

        // Puts the status block in its no-data state, so the first refresh draws defaults rather
        // than zeros.
        initDevData();

        // The callback only updates the online state and the status block; the 100 ms refresh
        // thread then redraws the views from them.
        ZhangApplication.bleBluetoothManager.setBleConnectOrSyncCallback(new BleConnectOrSyncCallback() {
            @Override
            public void connectOrSyncStatus(int mConnectionState, BluetoothGatt gatt) {

                devAddress = gatt.getDevice().getAddress();

                String devName = gatt.getDevice().getName();

                // Broadcasts every state change, with the raw state and the address, to any
                // receiver registered for this action.
                Intent i_broadcast = new Intent();
                i_broadcast.setAction("com.misano.yaoyaoyi");
                i_broadcast.putExtra("msgType", mConnectionState);
                i_broadcast.putExtra("address", devAddress);
                sendBroadcast(i_broadcast);

                // STATE_CONNECTED is the only value treated as connected; any other value marks the
                // device offline.
                if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {

                    bReConnectBle = false;

                    // The connection succeeded, so the pending reconnect timeout must not fire
                    // later.
                    if (timerTask2 != null) {
                        timerTask2.cancel();
                    }

                    devOnLine = 1;
                    // Persisting the address lets reConnectBle and the scan callback find this
                    // device again on the next launch.
                    ShareParam.putStringParam(MainActivity.this,"strDevAddress",devAddress);
                    ShareParam.putStringParam(MainActivity.this,"strDevName",devName);
                } else {
                    devOnLine = 0;
                }


                bReConnectBle = false;

                // Drops stale bytes from an earlier connection; real values arrive through
                // syncFromDeviceData.
                initDevData();


            }

            @Override
            public void syncFromDeviceData(byte[] data, BluetoothGatt gatt) {

                // Copies the first 18 bytes; a shorter array throws ArrayIndexOutOfBoundsException
                // and extra bytes are ignored.
                saveData(data);

            }
        });

        startThread();

        reConnectBle();


        // Runs after initView because it adds the spectrum view to mLinearLayout.
        initFftData();

    }

    /**
     * Adds the 280 x 50 dp spectrum view and fills byteArray2 with random bar heights. Each index
     * j gets an upper bound from the first divisor that matches among 9, 8, 7 … 2, else 10. For
     * example, j = 16 is not a multiple of 9 but is of 8, so its bound is 100. j = 18 hits 9
     * first, so its bound is 10, and j = 1 keeps 10. nextInt(bl) yields 0..bl-1, so every value
     * lies in 0..119.
     */
    private void initFftData(){
        mVisualizerView = new VisualizerView(this);

        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(Dp2Px(this,280), Dp2Px(this, 50)));
        mLinearLayout.addView(mVisualizerView);

        for(int i=0;i<250;i++){
            for(int j=0;j<1024;j++){
                int bl = 10;
                if(j%9==0){
                    bl = 10;
                }else if(j%8==0){
                    bl = 100;
                }else if(j%7==0){
                    bl = 120;
                }else if(j%6==0){
                    bl = 60;
                }else if(j%5==0){
                    bl = 10;
                }else if(j%4==0){
                    bl = 80;
                }else if(j%3==0){
                    bl = 30;
                }else if(j%2==0){
                    bl = 50;
                }

                Random random = new Random();
                byte bNum = (byte) random.nextInt(bl);// 生成[0,bl)区间的整数

                if(bNum<=0){
                    bNum = 0;
                }else if(bNum>=120){
                    bNum = 120;
                }

                byteArray2[i][j] = bNum;
            }
        }
    }

    /**
     * Pushes the next random frame into the spectrum view and advances iNum, wrapping back to
     * frame 0 after frame 249. setDevMode2 calls it on every 100 ms refresh while devData[14..15]
     * is nonzero and the mode is not 1, which animates the bars.
     */
    private void setFftData(){

        if(iNum>=250){
            iNum = 0;
        }



        if(iNum2<3){
            iNum2 = 0;
        }
        if(iNum2>=3){
            iNum2 = 0;
        }





        if(mVisualizerView!=null && iNum2==0){      //update fft
            mVisualizerView.updateVisualizer(byteArray2[iNum]);
            iNum++;
        }

        iNum2++;

    }

    /**
     * Runs at start-up. If offline with a saved address and Bluetooth on, it starts an LE scan for
     * up to 3 s. mLeScanCallback sends message 5 on a match, and the timeout sends message 4 to
     * stop the scan. Without a saved address nothing is scanned.
     */
    private void reConnectBle() {

        String strDevAddress = ShareParam.getStringParam(MainActivity.this,"strDevAddress");

        if (devOnLine == 0 && !strDevAddress.equals("")) {
            if (isBluetoothEnabled()) {

                int per1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

                mBluetoothAdapter.startLeScan(mLeScanCallback);

                timerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                };
                // Recreate the timer if needed before scheduling the 3 s timeout.
                startTimer();
                timer.schedule(timerTask2, 3 * 1000);

            }
        }
    }

    /**
     * Stops the LE scan and cancels whichever task timerTask2 currently holds.
     */
    private void stopScan() {

        int per1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

        if (mBluetoothAdapter != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || per1 == PackageManager.PERMISSION_GRANTED)) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        if(timerTask2!=null){
            timerTask2.cancel();
        }
    }

    /**
     * Each result is handed to the UI thread before preferences are read and the handler is posted
     * to. Null or nameless devices are ignored.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (device == null) {
                                return;
                            }
                            int per1 = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT);
                            String name = device.getName();
                            if (name == null) {
                                return;
                            }
                            // Needs both the fixed advertised name and the exact address saved
                            // after the last successful connection.
                            if (name.equals("TF818F(APP)")) {

                                String strDevAddress = ShareParam.getStringParam(MainActivity.this,"strDevAddress");

                                String mac = device.getAddress();

                                if(strDevAddress.equals(mac)){

                                    Message message = new Message();
                                    message.what = 5;
                                    message.obj = mac;
                                    handler.sendMessage(message);

                                }

                            }

                        }
                    });

                }
            };

    private Thread thread;

    /**
     * Starts at most one refresh thread. It posts message 3 every 100 ms until bStopthread is
     * cleared, so all widget updates run on the UI thread in updataBtnImg.
     */
    private void startThread(){

        if(thread!=null)
            return;
        thread = new Thread(){
            @Override
            public void run() {
                while(bStopthread){

                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        thread.start();
    }

    /**
     * Gate run before every device command; an online device passes at once. Otherwise the checks
     * run in this order: hardware present, BLUETOOTH_CONNECT (location on older systems), the full
     * scan permission set, location permissions with location services on, adapter enabled. A
     * failing step starts a request or opens a settings screen and returns false, so the user taps
     * again once it is satisfied.
     */
    private boolean checkBlueInfo() {

        if (devOnLine == 1) {
            return true;
        }

        if (!bBluetoothHardwareSupported) {
            showBluetoothNotSupportedDialog();
            return false;
        }

        if (!searchBluetoothDevice2()){

            return false;

        }

        if (!searchBluetoothDevice()){

            return false;

        }


        if (!checkPermissions()){

            return false;

        }

        if (!isBluetoothEnabled()) {

            turnOnBluetooth();

            return false;
        }

        return true;
    }

    /**
     * True below API 23, where permissions are granted at install; otherwise it reflects the
     * current grant.
     */
    private boolean check_READ_EXTERNAL_STORAGE() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //判断当前系统是Android 6.0以下，还是6.0以上
            int storagePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }else{
                return true;
            }


        }else{
            return true;
        }
    }

    /**
     * Same rule for READ_PHONE_STATE, logging the outcome.
     */
    private boolean check_READ_PHONE_STATE() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //判断当前系统是Android 6.0以下，还是6.0以上
            int storagePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG,"没有权限READ_PHONE_STATE");
                return false;
            }


        }
        Log.e(TAG,"有权限READ_EXTERNAL_STORAGE");
        return true;
    }

    /**
     * Same rule for RECORD_AUDIO, which the Visualizer needs.
     */
    private boolean check_RECORD_AUDIO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //判断当前系统是Android 6.0以下，还是6.0以上
            int storagePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }else{
                return true;
            }


        }else{
            return true;
        }
    }

    /**
     * On the first call with storage, audio and phone-state permissions all granted, builds the
     * music side once. Order: song list, player, then the visualizer, which needs the player's
     * session id, then the call listener. Otherwise it requests only the first missing permission
     * (storage, audio, phone state) and returns false; later ones follow on later taps. Once built
     * and all granted, it falls through to true.
     */
    public boolean checkSelfPermissionMusic(){

        if(!bInitMusic && check_READ_EXTERNAL_STORAGE() && check_RECORD_AUDIO() && check_READ_PHONE_STATE()){
            Log.e(TAG,"音乐相关初始化");
            bInitMusic = true;
            searchMusic();
            initLocalPlayer();

            setupVisualizerFxAndUI();

            manager = (TelephonyManager) (this.getSystemService(Context.TELEPHONY_SERVICE));
            //创建MyPhoneStateListenr
            if (mpsListener != null) manager.listen(mpsListener, PhoneStateListener.LISTEN_NONE);
            mpsListener = new MyPhoneStateListener();

            //注册来电监听
            manager.listen(mpsListener, PhoneStateListener.LISTEN_CALL_STATE);

            return true;
        }
        //高版本检查代码: 6.0以上 。

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //判断当前系统是Android 6.0以下，还是6.0以上
            int storagePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // 表示当前应用获取这个权限提示用户打开这个权限
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                // The request is made first. If PermissionUtils.checkPermission reports the
                // permission and no rationale would be shown, a dialog also points to the app
                // settings. The rationale flag was read before the request, so it reflects the
                // state before this prompt.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1003);
                Log.e(TAG,"没有权限READ_EXTERNAL_STORAGE，请求权限");

                //如果被拒列表有该权限，那么需要提出引导用户进入设置界面手动授权
                if(PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldProvideRationale){

                    Log.e(TAG,"如果被拒列表有该权限，那么需要提出引导用户进入设置界面手动授权");
                    showPermissionDeniedDialog(getResources().getString(R.string.storagepermissions));

                }

                return false;
            }


            // 表示当前应用获取这个权限提示用户打开这个权限
            boolean shouldProvideRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO);

            int storagePermission2 = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);

            if (storagePermission2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1004);
                Log.e(TAG,"没有权限RECORD_AUDIO，请求权限");

                //如果被拒列表有该权限，那么需要提出引导用户进入设置界面手动授权
                if(PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO) && !shouldProvideRationale2){
                    Log.e(TAG,"如果被拒列表有该权限，那么需要提出引导用户进入设置界面手动授权");
                    showPermissionDeniedDialog(getResources().getString(R.string.recordingpermissions));
                }

                return false;
            }

            //读取电话权限
            // 表示当前应用获取这个权限提示用户打开这个权限
            boolean shouldProvideRationale3= ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE);

            int storagePermission3= ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);

            if (storagePermission3 != PackageManager.PERMISSION_GRANTED) {
                // Reuses request code 1004; onRequestPermissionsResult ignores request codes, so
                // this changes nothing in how the result is handled.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1004);
                Log.e(TAG,"没有权限READ_PHONE_STATE，请求权限");

                //如果被拒列表有该权限，那么需要提出引导用户进入设置界面手动授权
                if(PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE) && !shouldProvideRationale3){
                    Log.e(TAG,"如果被拒列表有该权限，那么需要提出引导用户进入设置界面手动授权");
                    showPermissionDeniedDialog(getResources().getString(R.string.Telephone));
                }

                return false;
            }

        }

        return true;

    }

    private boolean isBluetoothHardwareSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * The only button ends the whole process through System.exit(0).
     */
    private void showBluetoothNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("该设备不支持蓝牙功能")
                .setPositiveButton("退出应用程序", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The message joins the given reason to a fixed hint; the positive button opens this app's
     * settings page, and the negative one only closes the dialog.
     */
    private void showPermissionDeniedDialog(String messager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(messager + "，" + getResources().getString(R.string.setmanuallygrantpermissions));
        builder.setPositiveButton(getResources().getString(R.string.gosetup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 打开应用设置页面
                openAppSettings();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消操作
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Shown when location permissions are granted but location services are off; its positive
     * button leads to the system location settings.
     */
    private void showPermissionDeniedDialogGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.locationpermissionsgps));
        builder.setPositiveButton(getResources().getString(R.string.gosetup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 打开位置设置页面
                openAppGPSSettings();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消操作
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens this app's details page in system settings through a package: URI.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivity(intent);

    }

    /**
     * Same intent as openAppSettingsBlueTooth; turnOnBluetooth uses this one and clickMode1 the
     * other.
     */
    private void openBlueSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openAppGPSSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openAppSettingsBlueTooth() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * True if either GPS or network location is on; the pre-Android 12 permission paths require
     * this before a scan.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * On Android 12 and later it needs SCAN, ADVERTISE and CONNECT. If any is missing, it requests
     * all three under code 1001 and shows the settings dialog for the first one judged refused for
     * good. On 6.0 to 11 it needs fine and coarse location with location services on. Below 6.0 it
     * returns true.
     */
    public boolean searchBluetoothDevice() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //在 Android 12 引入的新权限 BLUETOOTH_SCAN 、 BLUETOOTH_ADVERTISE 和 BLUETOOTH_CONNECT
            boolean bApp_p1 = PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            boolean bApp_p2 = PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE);
            boolean bApp_p3 = PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

            boolean shouldProvideRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH_SCAN);

            boolean shouldProvideRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH_ADVERTISE);

            boolean shouldProvideRationale3 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH_CONNECT);

            // 检查权限
            if (bApp_p1 && bApp_p2 && bApp_p3) {
                // 执行蓝牙相关操作
                Log.e("checkPermissions 11 =","直接初始化蓝牙  888");
                return true;

            } else {
                // 请求权限
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT}, 1001);

                if(PermissionUtils.checkPermission(this, Manifest.permission.BLUETOOTH_SCAN) && !shouldProvideRationale1){
                    showPermissionDeniedDialog(getResources().getString(R.string.lluetoothpermissiondenied));

                }else if(PermissionUtils.checkPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) && !shouldProvideRationale2){
                    showPermissionDeniedDialog(getResources().getString(R.string.lluetoothpermissiondenied));

                }else if(PermissionUtils.checkPermission(this, Manifest.permission.BLUETOOTH_CONNECT) && !shouldProvideRationale3){
                    showPermissionDeniedDialog(getResources().getString(R.string.lluetoothpermissiondenied));

                }
            }

            return false;

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log.e("checkPermissions 22 =","Android 12 之前的版本");
            boolean bApp_p1 = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            boolean bApp_p2 = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            boolean shouldProvideRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            boolean shouldProvideRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            // 检查权限
            if (bApp_p1 && bApp_p2) {
                // 执行蓝牙相关操作

                boolean per2 = isLocationEnabled(this);
                if(!per2){
                    showPermissionDeniedDialogGPS();
                    return false;
                }

                return true;
            } else {
                // 请求权限
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);

                if(PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && !shouldProvideRationale1){
                    showPermissionDeniedDialog(getResources().getString(R.string.locationpermissions));

                }else if(PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) && !shouldProvideRationale2){
                    showPermissionDeniedDialog(getResources().getString(R.string.locationpermissions));

                }
            }

            return false;

        } else {
            return true;
        }

    }

    /**
     * Lighter first step of checkBlueInfo. On Android 12+ it checks and requests only
     * BLUETOOTH_CONNECT, with no settings dialog; older paths behave as in searchBluetoothDevice.
     */
    public boolean searchBluetoothDevice2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //在 Android 12 引入的新权限 BLUETOOTH_SCAN 、 BLUETOOTH_ADVERTISE 和 BLUETOOTH_CONNECT
            boolean bApp_p3 = PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

            boolean shouldProvideRationale3 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH_CONNECT);

            // 检查权限
            if (bApp_p3) {
                // 执行蓝牙相关操作
                Log.e("checkPermissions 11 =","直接初始化蓝牙  888");
                return true;

            } else {
                Log.e("zhang2","需要申请权限 BLUETOOTH_CONNECT");

                // 请求权限
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
            }

            return false;

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log.e("checkPermissions 22 =","Android 12 之前的版本");
            boolean bApp_p1 = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            boolean bApp_p2 = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            boolean shouldProvideRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            boolean shouldProvideRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            // 检查权限
            if (bApp_p1 && bApp_p2) {
                // 执行蓝牙相关操作

                boolean per2 = isLocationEnabled(this);
                if(!per2){
                    showPermissionDeniedDialogGPS();
                    return false;
                }

                return true;
            } else {
                // 请求权限
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);

                if(PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && !shouldProvideRationale1){
                    showPermissionDeniedDialog(getResources().getString(R.string.locationpermissions));

                }else if(PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) && !shouldProvideRationale2){
                    showPermissionDeniedDialog(getResources().getString(R.string.locationpermissions));

                }
            }

            return false;

        } else {
            return true;
        }

    }


    /**
     * Checks fine and coarse location on every system from 6.0, Android 12+ included, and requires
     * location services to be on. Missing permissions are requested under code 1001 with no
     * settings dialog.
     */
    public boolean checkPermissions() {
        Log.e("checkPermissions 11 =","Build.VERSION = "+ Build.VERSION.SDK_INT);
        // 在Android 6.0及以上版本中，需要动态申请位置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean bApp_p1 = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            boolean bApp_p2 = PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);


            if (bApp_p1 && bApp_p2) {

                boolean per2 = isLocationEnabled(this);
                if(!per2){
                    showPermissionDeniedDialogGPS();
                    return false;
                }

                return true;
            } else {

                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
                return false;
            }
        } else {
            // 在Android 6.0以下版本中，位置权限默认已获取
            return true;
        }
    }

    /**
     * Request codes are ignored. Each denied permission is passed to PermissionUtils.addPermission
     * and each granted one to deletePermission, which the settings-dialog branches consult through
     * PermissionUtils.checkPermission. The preference key read before and after is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i=0;i<grantResults.length;i++){
            //获取权限被拒绝则为-1
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
                String strPermissionKey = ShareParam.getStringParam(MainActivity.this,"strPermissionKey");

                Log.e(TAG,"权限申请被拒 = add "+strPermissionKey);
                PermissionUtils.addPermission(this, permissions[i]);

                String strPermissionKey2 = ShareParam.getStringParam(MainActivity.this,"strPermissionKey");

                Log.e(TAG,"权限申请被拒 = add 22 "+strPermissionKey2);
            }else if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                String strPermissionKey = ShareParam.getStringParam(MainActivity.this,"strPermissionKey");

                Log.e(TAG,"权限申请允许 = delete "+strPermissionKey);

                PermissionUtils.deletePermission(this, permissions[i]);
                String strPermissionKey2 = ShareParam.getStringParam(MainActivity.this,"strPermissionKey");

                Log.e(TAG,"权限申请允许 = delete 22 "+strPermissionKey2);
            }
        }


    }

    /**
     * False when there is no adapter.
     */
    public boolean isBluetoothEnabled() {
        if (this.mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Sends the user to Bluetooth settings rather than enabling the adapter itself.
     */
    public void turnOnBluetooth(){

        openBlueSettings();

    }

    public void clickSetting(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Restores the no-data state: 0xFF everywhere, which updataBtnImg tests at index 0. Indexes 14
     * and 15 are the exception: they become zero, so the big-endian value built from them is 0 and
     * no random spectrum runs. bMusicData is reset too.
     */
    private void initDevData() {

        for (int i = 0; i < 18; i++) {

            if (i == 14 || i == 15) {
                devData[i] = 0x00;
            } else {
                devData[i] = (byte) 0xFF;
            }

        }

        bMusicData = (byte) 0xFF;

    }

    /**
     * Overwrites devData in place; the next 100 ms tick reads it on the UI thread.
     */
    private void saveData(byte []data) {

        for (int i = 0; i < 18; i++) {
            devData[i] = data[i];
        }

    }

    /**
     * Opens the device search screen only when offline and no reconnect is under way; during a
     * reconnect it shows a toast. When online it does nothing, so callers go on to send their
     * command.
     */
    private void goToScan() {

        if (bReConnectBle) {

            Toast.makeText(MainActivity.this,getString(R.string.reconnectDev), Toast.LENGTH_SHORT).show();

            return;
        }

        if (devOnLine == 0) {

            Intent intent = new Intent(this, SearchDeviceActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Redraws the widgets from devData indexes 3 to 15 in one pass; index 6 also reads 14 and 15,
     * and index 10 reads 10 to 13. Every byte is taken unsigned:
     * Integer.parseInt(Integer.toHexString(b & 0xFF), 16) equals b & 0xFF, so 0xC8 gives 200, not
     * -56.
     */
    private void setStateFormBle() {

        if (devData.length == 18){

        }else{
            return;
        }

        for (int i = 3; i < 16; i++) {

            if (i == 3) {
                if (devData[i] == 0x00) {
                    btn_4.setBackgroundResource(R.mipmap.btn4_d);
                } else {
                    btn_4.setBackgroundResource(R.mipmap.btn4_u);
                }
            }else if (i == 4) {

                int iData = Integer.parseInt(Integer.toHexString(devData[i] & 0xFF), 16);

                int iData2 = Integer.parseInt(Integer.toHexString(devData[6] & 0xFF), 16);

                // In mode 1 the icon follows the device byte only when it changes; otherwise the
                // 100 ms tick would keep overwriting the icon set by the progress thread and
                // startLocalMusic. In other modes the byte is applied on every tick.
                if(iData2 == 1){    //音乐模式
                    if(bMusicData != devData[i]) {      //判断是否有改变
                        // 0 selects bf and 1 selects tz, each in its …1 variant when devOnLine is
                        // 1; other values leave the icon as it is.
                        if (iData == 0){

                            if(devOnLine == 1){
                                btnPlayorpause.setBackgroundResource(R.mipmap.bf1);
                            }else {
                                btnPlayorpause.setBackgroundResource(R.mipmap.bf);
                            }

                        }else if (iData == 1){

                            if(devOnLine == 1){
                                btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
                            }else {
                                btnPlayorpause.setBackgroundResource(R.mipmap.tz);
                            }

                        }
                    }

                } else{      //其它模式

                    if (iData ==0){

                        if(devOnLine == 1){
                            btnPlayorpause.setBackgroundResource(R.mipmap.bf1);
                        }else {
                            btnPlayorpause.setBackgroundResource(R.mipmap.bf);
                        }

                    }else if (iData ==1){

                        if(devOnLine == 1){
                            btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
                        }else {
                            btnPlayorpause.setBackgroundResource(R.mipmap.tz);
                        }

                    }

                }

                // Remembered for the next change test.
                bMusicData = devData[i];

            }else if (i == 5) {
                int iData = Integer.parseInt(Integer.toHexString(devData[i] & 0xFF), 16);

                setVolumeBg(iData);

            } else if(i == 6) {     //模式
                // Each byte is padded to two hex digits before joining; unpadded, 0x01 and 0x05
                // would join as "15" = 21 instead of 0x0105 = 261.
                String a1 = Integer.toHexString(devData[14] & 0xFF);
                String a2 = Integer.toHexString(devData[15] & 0xFF);

                if(a1.length() == 1){
                    a1 = "0"+a1;
                }

                if(a2.length() == 1){
                    a2 = "0"+a2;
                }

                int timeSelect = Integer.parseInt(a1+a2, 16);

                int iData = Integer.parseInt(Integer.toHexString(devData[i] & 0xFF), 16);

                // setDevMode2 compares its argument with the field devMode, which still holds the
                // previous tick's value; assigning the field only afterwards is what makes the
                // change test work.
                setDevMode2(iData,timeSelect);

                devMode = iData;

            } else if (i == 7) {
                int iData = Integer.parseInt(Integer.toHexString(devData[i] & 0xFF), 16);

                // Guards the nine-entry yuanBgArr; values above 8, such as 0xFF before sync, leave
                // the ring unchanged.
                if (iData>=0 && iData<=8){

                    setZhenFuBg(iData);

                }

            } else if (i == 8) {

                int iData = Integer.parseInt(Integer.toHexString(devData[i] & 0xFF), 16);

                int timeSelect = 0;

                // Buckets the value: 1..8 → 8, 9..15 → 15, 16..30 → 30, and anything else (0,
                // above 30, 0xFF) → 0, which lights no indicator. For example, 10 lights the 8 and
                // 15 indicators.
                if (iData > 0 && iData <= 8) {
                    timeSelect = 8;
                } else if (iData > 8 && iData <= 15) {
                    timeSelect = 15;
                } else if (iData > 15 && iData <= 30) {
                    timeSelect = 30;
                }

                setDevTime(timeSelect);

            } else if (i == 9) {

                setModeBtnBg2(devData[i]);

            } else if (i == 10 ) {

                // Progress (10-11) and length (12-13) are big-endian 16-bit values, e.g. 0x01,
                // 0x2C → 300 → "05:00". Outside mode 1 they drive the bar; in mode 1 the local
                // player's progress thread owns the bar.
                String a1 = Integer.toHexString(devData[10] & 0xFF);
                String a2 = Integer.toHexString(devData[11] & 0xFF);

                if(a1.length() == 1){
                    a1 = "0"+a1;
                }

                if(a2.length() == 1){
                    a2 = "0"+a2;
                }

                int time1 = Integer.parseInt(a1+a2, 16);


                String a3 = Integer.toHexString(devData[12] & 0xFF);
                String a4 = Integer.toHexString(devData[13] & 0xFF);

                if(a3.length() == 1){
                    a3 = "0"+a3;
                }
                if(a4.length() == 1){
                    a4 = "0"+a4;
                }

                int time2 = Integer.parseInt(a3+a4, 16);

                int iData2 = Integer.parseInt(Integer.toHexString(devData[6] & 0xFF), 16);
                if(iData2 != 1){
                    progress.setText(getTime(time1));
                    duration.setText(getTime(time2));
                    musicSB.setMax(time2);
                    musicSB.setProgress(time1);
                }

            }
        }
    }

    /**
     * Pushes 48 zero bars, then init clears the drawn data so the view shows nothing; also zeroes
     * the time labels and the bar. Does nothing before the spectrum view exists.
     */
    private void initFFT() {

        if(mVisualizerView!=null) {

            byte[] fftTemp = new byte[1024];

            for (int j = 0; j < 1024; j++) {
                fftTemp[j] = 0;
            }

            mVisualizerView.updateVisualizer(fftTemp);
            mVisualizerView.init();


            progress.setText(getTime(0));
            duration.setText(getTime(0));
            musicSB.setMax(0);
            musicSB.setProgress(0);

        }
    }

    /**
     * Frames a one-byte command as 7 bytes: 0xDD, 0x0A, 0x02, code, sequence, checksum, 0xEE. The
     * checksum is the low byte of the unsigned sum of bytes 1 to 4: code 0x07 with sequence 0
     * gives 0x0A + 0x02 + 0x07 + 0x00 = 0x13. Nothing is sent while offline, and the sequence
     * advances only after a send, wrapping from 255 to 0.
     */
    public void sendByte(int iData){

        if(devOnLine == 0)
            return;

        if(iSendNum>=256){
            iSendNum = 0;
        }

        byte []bOne= {(byte)0xDD, 0x0A,0x02,(byte)iData,(byte)iSendNum,0x00,(byte)0xEE};
        //第1到4字节求和作为校验位
        short checkBit = 0x00;
        for(int i=1;i<5;i++){
            int iData1 = Integer.parseInt(Integer.toHexString(bOne[i] & 0xFF), 16);
            checkBit+=iData1;
        }

        // The sum can reach 4 × 255, so only its low 8 bits are kept; e.g. a sum of 0x10F is sent
        // as 0x0F.
        bOne[5] = (byte) checkBit;

        ZhangApplication.bleBluetoothManager.sendData(bOne);

        iSendNum++;
    }

    /**
     * Lights indicators cumulatively: 8 lights the first, 15 the first two, 30 all three; any
     * other value clears all.
     */
    private void setDevTime(int time) {

        if (time == 8) {

            imageView8.setImageResource(R.mipmap.timed);
            imageView15.setImageResource(R.mipmap.timeu);
            imageView30.setImageResource(R.mipmap.timeu);

        } else if (time == 15) {

            imageView8.setImageResource(R.mipmap.timed);
            imageView15.setImageResource(R.mipmap.timed);
            imageView30.setImageResource(R.mipmap.timeu);

        } else if (time == 30) {

            imageView8.setImageResource(R.mipmap.timed);
            imageView15.setImageResource(R.mipmap.timed);
            imageView30.setImageResource(R.mipmap.timed);

        } else {

            imageView8.setImageResource(R.mipmap.timeu);
            imageView15.setImageResource(R.mipmap.timeu);
            imageView30.setImageResource(R.mipmap.timeu);

        }

    }

    /**
     * Runs every 100 ms on the UI thread. Online, it shows the online icons and keeps all buttons
     * in their active style until the first sync replaces the 0xFF in devData[0]; after that
     * devData drives everything. Offline, every widget gets its inactive look and devMode becomes
     * -1, so the next mode read counts as a change.
     */
    private void updataBtnImg() {

        if (devOnLine == 1) {
            imageViewDevS.setImageResource(R.mipmap.online);
            relativeLayoutcenter.setBackgroundResource(R.mipmap.yuanbg2);
            btn_4.setBackgroundResource(R.drawable.btn_41);

            if (devData[0] == (byte) 0xFF) {
                setModeBtnBg(1);
            } else {
                setStateFormBle();
            }

        } else {

            imageViewDevS.setImageResource(R.mipmap.offline);
            relativeLayoutcenter.setBackgroundResource(R.mipmap.yuanbg1);
            btn_4.setBackgroundResource(R.drawable.btn_4);
            setDevTime(0);

            btn_mode1.setBackgroundResource(R.drawable.btn_m1);
            btn_mode2.setBackgroundResource(R.drawable.btn_m2);
            btn_mode3.setBackgroundResource(R.drawable.btn_m3);

            setModeBtnBg(0);
            setVolumeBg(0);
            setZhenFuBg(0);

            if(bMusicData != devData[4]){

                if (devOnLine == 1) {
                    btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
                }else{
                    btnPlayorpause.setBackgroundResource(R.mipmap.tz);
                }

            }


            devMode = -1;

        }

    }


    /**
     * Applies a mode read from devData[6]. Leaving mode 1 while the phone plays stops local
     * playback and blanks the progress. A nonzero timer value outside mode 1 animates the random
     * spectrum. The spectrum is cleared when the mode changes while the timer value is 0, or on
     * entering mode 1. Modes 0, 1 and 2 highlight btn_mode3, btn_mode1 and btn_mode2; mode 3
     * highlights btn_3 and restyles the rest through setModeBtnBg(2).
     */
    private void setDevMode2(int devMode,int timeSelect) {

        if(devMode != 1){
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

                progress.setText(getTime(0));
                duration.setText(getTime(0));
                musicSB.setMax(0);
                musicSB.setProgress(0);

                stopLocalMusic();
                mVisualizerView.init();
            }
        }

        if(timeSelect>0 && devMode != 1){
            Log.e("zhang","音律3 setFftData = "+this.devMode);
            setFftData();
        }


        if(timeSelect == 0 && devMode!=this.devMode){
            initFFT();
        }

        if(devMode == 1 && devMode!=this.devMode){
            initFFT();
        }


        if (devMode == 0) {
            btn_mode3.setBackgroundResource(R.drawable.btn_m31);
            btn_mode1.setBackgroundResource(R.drawable.btn_m1);
            btn_mode2.setBackgroundResource(R.drawable.btn_m2);
            btn_3.setBackgroundResource(R.drawable.btn_31);
        } else if (devMode == 1) {
            btn_mode1.setBackgroundResource(R.drawable.btn_m11);
            btn_mode2.setBackgroundResource(R.drawable.btn_m2);
            btn_mode3.setBackgroundResource(R.drawable.btn_m3);
            btn_3.setBackgroundResource(R.drawable.btn_31);
        } else if (devMode == 2) {
            btn_mode2.setBackgroundResource(R.drawable.btn_m21);
            btn_mode1.setBackgroundResource(R.drawable.btn_m1);
            btn_mode3.setBackgroundResource(R.drawable.btn_m3);
            btn_3.setBackgroundResource(R.drawable.btn_31);
        } else if (devMode == 3) {
            btn_3.setBackgroundResource(R.drawable.btn_311);
            btn_mode1.setBackgroundResource(R.drawable.btn_m1);
            btn_mode2.setBackgroundResource(R.drawable.btn_m2);
            btn_mode3.setBackgroundResource(R.drawable.btn_m3);
            setModeBtnBg(2);
        }

    }
    /**
     * zhenfuType must be 0..8; setStateFormBle checks the range, and the offline path passes 0.
     */
    private void setZhenFuBg(int zhenfuType) {
        relativeLayoutcenterybg.setBackgroundResource(yuanBgArr[zhenfuType]);
    }

    /**
     * 1 gives all seven buttons their active style. 2 does the same but leaves btn_3, which
     * setDevMode2 styles just before calling it, and btn_4, which shows status byte 3; any other
     * value applies the inactive style.
     */
    private void setModeBtnBg(int isAll) {

        if (isAll == 1) {
            btn_1.setBackgroundResource(R.drawable.btn_11);
            btn_2.setBackgroundResource(R.drawable.btn_21);
            btn_3.setBackgroundResource(R.drawable.btn_31);
            btn_4.setBackgroundResource(R.drawable.btn_41);
            btn_5.setBackgroundResource(R.drawable.btn_51);
            btn_6.setBackgroundResource(R.drawable.btn_61);
            btn_7.setBackgroundResource(R.drawable.btn_71);
        } else if (isAll == 2) {
            btn_1.setBackgroundResource(R.drawable.btn_11);
            btn_2.setBackgroundResource(R.drawable.btn_21);
            btn_5.setBackgroundResource(R.drawable.btn_51);
            btn_6.setBackgroundResource(R.drawable.btn_61);
            btn_7.setBackgroundResource(R.drawable.btn_71);
        } else {
            btn_1.setBackgroundResource(R.drawable.btn_1);
            btn_2.setBackgroundResource(R.drawable.btn_2);
            btn_3.setBackgroundResource(R.drawable.btn_3);
            btn_4.setBackgroundResource(R.drawable.btn_4);
            btn_5.setBackgroundResource(R.drawable.btn_5);
            btn_6.setBackgroundResource(R.drawable.btn_6);
            btn_7.setBackgroundResource(R.drawable.btn_7);
        }

    }

    /**
     * Highlights one button by flag, compared unsigned: 16 → btn_1, 32 → btn_6, 64 → btn_5. Other
     * values, 0xFF before sync included, highlight none; btn_3 is left to setDevMode2 and btn_4 to
     * status byte 3.
     */
    private void setModeBtnBg2(byte btnData) {

        if ((btnData & 0xFF) == 16) {
            btn_6.setBackgroundResource(R.drawable.btn_61);
            btn_1.setBackgroundResource(R.drawable.btn_111);

            btn_2.setBackgroundResource(R.drawable.btn_21);
            btn_5.setBackgroundResource(R.drawable.btn_51);
            btn_7.setBackgroundResource(R.drawable.btn_71);
        } else if ((btnData & 0xFF) == 32) {
            btn_1.setBackgroundResource(R.drawable.btn_11);
            btn_2.setBackgroundResource(R.drawable.btn_21);
            btn_5.setBackgroundResource(R.drawable.btn_51);
            btn_6.setBackgroundResource(R.drawable.btn_611);
            btn_7.setBackgroundResource(R.drawable.btn_71);
        } else if ((btnData & 0xFF) == 64) {
            btn_5.setBackgroundResource(R.drawable.btn_511);
            btn_1.setBackgroundResource(R.drawable.btn_11);
            btn_2.setBackgroundResource(R.drawable.btn_21);
            btn_6.setBackgroundResource(R.drawable.btn_61);
            btn_7.setBackgroundResource(R.drawable.btn_71);
        } else {
            btn_5.setBackgroundResource(R.drawable.btn_51);
            btn_1.setBackgroundResource(R.drawable.btn_11);
            btn_6.setBackgroundResource(R.drawable.btn_61);
            btn_2.setBackgroundResource(R.drawable.btn_21);
            btn_7.setBackgroundResource(R.drawable.btn_71);
        }

    }

    /**
     * Maps a mode index to its command code: 0 → 0x0F, 1 → 0x10, 2 → 0x11, 3 → 0x01; any other
     * index falls back to 0x0F.
     */
    private void setDevMode(int selectIndex) {

        int sendMsg = 0x0F;

        switch (selectIndex) {
            case 0:
                sendMsg = 0x0F;     //15
                break;
            case 1:
                sendMsg = 0x10;     //16
                break;
            case 2:
                sendMsg = 0x11;     //17
                break;
            case 3:
                sendMsg = 0x01;     //1
                break;
        }

        sendByte(sendMsg);

    }

    /**
     * Pattern shared by the device buttons: checkBlueInfo gates, goToScan opens the search screen
     * when offline, and sendByte sends only while online.
     */
    public void clickTime(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x0C);

    }

    /**
     * Online, it offers a one-item dialog that disconnects devAddress; offline, it opens the
     * search screen.
     */
    public void clickScan(View view) {

        if (!checkBlueInfo())
            return;

        if (devOnLine == 1) {

            final String[] items = {getString(R.string.disconnentdevice)};

            android.app.AlertDialog.Builder builder3 = new android.app.AlertDialog.Builder(this);
            builder3.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            ZhangApplication.bleBluetoothManager.disConnectBle(devAddress);
                            break;
                    }

                }
            });

            builder3.show();

        } else {

            goToScan();

        }

    }

    /**
     * Online only, sends mode index 0 and then checks for a connected bonded device, opening
     * Bluetooth settings if there is none. The spectrum is cleared in both branches.
     */
    public void clickMode1(View view) {

        if (!checkBlueInfo())
            return;

        if (devOnLine == 1) {
            setDevMode(0);

            // Reads the system's bonded-device list, independent of the BLE link held by the
            // application's manager.
            boolean bConnect = getBondedDevices2();

            if (!bConnect) {
                openAppSettingsBlueTooth();
            }

        } else {
            goToScan();
        }

        initFFT();

    }


    /**
     * Takes the first bonded device whose name starts with a fixed prefix and rechecks its bond
     * state through getRemoteDevice. It returns that device's connection state via the non-public
     * isConnected method reached by reflection. A missing adapter, no match or any reflection
     * failure gives false.
     */
    public boolean getBondedDevices2() {

        BluetoothDevice deviceFind = null;
        if(mBluetoothAdapter == null) {
            return false;
        }

        // 获得已经配对到手机的设备
        for(BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            // 循环选择
            if(device.getName() != null && device.getName().startsWith("TY818")) {
                if (mBluetoothAdapter.getRemoteDevice(device.getAddress()).getBondState() ==
                        BluetoothDevice.BOND_BONDED) {  // 如果我设备已经配对了，获取连接状态

                    deviceFind = device;
                    break;

                }
            }

        }

        if(deviceFind==null)
        {
            return false;
        }

        try {
            //反射调用isConnected获取连接状态
            Method m = BluetoothDevice.class
                    .getDeclaredMethod("isConnected");
            m.setAccessible(true);
            boolean bb = (boolean) m.invoke(deviceFind);

            return bb;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Unlike clickMode1, the mode code is sent with no bonded-device check.
     */
    public void clickMode2(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();
        setDevMode(1);

        initFFT();

    }

    public void clickMode3(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        setDevMode(2);

        initFFT();

    }

    public void clickBTN1(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x03);

    }

    /**
     * This button selects device mode 3 (code 0x01) through setDevMode rather than sending a plain
     * button code.
     */
    public void clickBTN3(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        setDevMode(3);

        initFFT();

    }

    public void clickBTN4(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x00);

    }

    public void clickBTN5(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x04);

    }

    public void clickBTN6(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x02);

    }

    public void clickBTN2(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x05);

    }

    public void clickBTN7(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x06);

    }

    public void clickVolume1(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x0A);

    }

    public void clickVolume2(View view) {

        if (!checkBlueInfo())
            return;

        goToScan();

        sendByte(0x0B);

    }

    /**
     * Lights the first volumeNum of ten segments, e.g. 3 lights segments 1 to 3 and dims 4 to 10.
     * Zero or a negative value dims all, and anything above 10 lights all.
     */
    public void setVolumeBg(int volumeNum) {

        if (volumeNum == 0) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1_1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol1_2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol1_3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol1_4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol1_5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol1_6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 1) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol1_2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol1_3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol1_4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol1_5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol1_6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 2) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol1_3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol1_4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol1_5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol1_6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 3) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);

            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol1_4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol1_5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol1_6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 4) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);

            imageViewVVol5.setBackgroundResource(R.mipmap.vol1_5);
            imageViewVVol6.setBackgroundResource(R.mipmap.vol1_6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 5) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol1_6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 6) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 7) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 8) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 9) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        } else if (volumeNum == 10) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol10);

        } else if (volumeNum > 10) {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol10);

        } else {

            imageViewVVol1.setBackgroundResource(R.mipmap.vol1_1);
            imageViewVVol2.setBackgroundResource(R.mipmap.vol1_2);
            imageViewVVol3.setBackgroundResource(R.mipmap.vol1_3);
            imageViewVVol4.setBackgroundResource(R.mipmap.vol1_4);
            imageViewVVol5.setBackgroundResource(R.mipmap.vol1_5);

            imageViewVVol6.setBackgroundResource(R.mipmap.vol1_6);
            imageViewVVol7.setBackgroundResource(R.mipmap.vol1_7);
            imageViewVVol8.setBackgroundResource(R.mipmap.vol1_8);
            imageViewVVol9.setBackgroundResource(R.mipmap.vol1_9);
            imageViewVVol10.setBackgroundResource(R.mipmap.vol1_10);

        }

    }

    /**
     * Binds every widget the refresh path uses; it must run before the first tick of updataBtnImg,
     * which uses them without null checks.
     */
    private void initView() {
        relativeLayoutSeekBar = (RelativeLayout) findViewById(R.id.relativeLayoutSeekBar);

        imageViewVVol1 = (ImageView) findViewById(R.id.imageViewVVol1);
        imageViewVVol2 = (ImageView) findViewById(R.id.imageViewVVol2);
        imageViewVVol3 = (ImageView) findViewById(R.id.imageViewVVol3);
        imageViewVVol4 = (ImageView) findViewById(R.id.imageViewVVol4);
        imageViewVVol5 = (ImageView) findViewById(R.id.imageViewVVol5);

        imageViewVVol6 = (ImageView) findViewById(R.id.imageViewVVol6);
        imageViewVVol7 = (ImageView) findViewById(R.id.imageViewVVol7);
        imageViewVVol8 = (ImageView) findViewById(R.id.imageViewVVol8);
        imageViewVVol9 = (ImageView) findViewById(R.id.imageViewVVol9);
        imageViewVVol10 = (ImageView) findViewById(R.id.imageViewVVol10);

        imageViewDevS = (ImageView) findViewById(R.id.imageViewDevS);
        imageView8 = (ImageView) findViewById(R.id.imageView8);
        imageView15 = (ImageView) findViewById(R.id.imageView15);
        imageView30 = (ImageView) findViewById(R.id.imageView30);

        tv_time8 = (TextView) findViewById(R.id.tv_time8);

        btn_mode1 = (Button) findViewById(R.id.btn_mode1);
        btn_mode2 = (Button) findViewById(R.id.btn_mode2);
        btn_mode3 = (Button) findViewById(R.id.btn_mode3);

        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_6 = (Button) findViewById(R.id.btn_6);
        btn_7 = (Button) findViewById(R.id.btn_7);

        relativeLayoutcenter = (RelativeLayout) findViewById(R.id.relativeLayoutcenter);
        relativeLayoutcenterybg = (RelativeLayout) findViewById(R.id.relativeLayoutcenterybg);

        selectMusic = (TextView) findViewById(R.id.tv_select_music);
        btnPlayorpause = (Button) findViewById(R.id.btn_playorpause);

        mLinearLayout =(LinearLayout) findViewById(R.id.linearLayoutCenter);

        progress = (TextView) findViewById(R.id.progress);
        duration = (TextView) findViewById(R.id.duration);

        musicSB = (SeekBar) findViewById(R.id.musicSB);

        // While local music plays, the bar's max is the track length in milliseconds, so on
        // release the progress goes straight to seekTo. With no song chosen or no player it only
        // shows a toast.
        musicSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {// 拖动结束，跳转到对应位置
                if (current_music == -1) {
                    Toast.makeText(MainActivity.this, "please choose a song", Toast.LENGTH_SHORT).show();
                    return;

                }
                if (mMediaPlayer == null) {
                    Toast.makeText(MainActivity.this, "please choose a song", Toast.LENGTH_SHORT).show();
                    return;


                }
                mMediaPlayer.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {// 这里面的代码在拖动滚动条过程中不停调用

            }
        });

    }


    /**
     * Parses pairs of hex digits, case-insensitive: "0a1B" → {0x0A, 0x1B}. A trailing odd digit is
     * ignored; null or empty input returns null.
     */
    public byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Position of the character among the sixteen upper-case hex digits; any other character gives
     * -1.
     */
    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ends the refresh and progress loops, stops and releases local playback, paused or playing,
     * stops listening for calls and cancels the timers. Releasing
     * the visualizer, abandoning focus and stopping the scan happen only when storage and audio
     * permissions are granted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e("test","onDestroy 11 = ");

        bStopthread = false;
        stop = true;



        stopLocalMusic();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }


        stopTimer();
        if (mpsListener != null) manager.listen(mpsListener, PhoneStateListener.LISTEN_NONE);

        if(check_READ_EXTERNAL_STORAGE() && check_RECORD_AUDIO()){

            if(mVisualizer != null){
                mVisualizer.release();
            }

            //释放焦点
            audioManager.abandonAudioFocus(mListener);

            stopScan();

        }

    }

    @Override
    protected void onStop() {

        super.onStop();

        Log.e("test","onStop = ");

    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e("test","onPause = ");

    }



    /**
     * 刷新音乐列表
     */
    private void searchMusic() {
        // Fills songs anew with every audio row of the external media store, with the content URI
        // built from the row id; a null or empty cursor adds nothing.
        songs.clear();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        cursorMelody = this.getContentResolver().query(uri, null, null, null, null);
        if (null == cursorMelody || cursorMelody.getCount() == 0) {

        } else {
            cursorMelody.moveToFirst();
            do {
                Song song = new Song();
                long id = cursorMelody.getLong(cursorMelody.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
                String title = cursorMelody.getString(cursorMelody.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
                String artist = cursorMelody.getString(cursorMelody.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                song.title = title;
                song.artist = artist;

                song.uri = songUri;
                songs.add(song);

            } while (cursorMelody.moveToNext());

        }
        if (null != cursorMelody) cursorMelody.close();
    }

    //初始化本地媒体播放器
    private void initLocalPlayer() {
        // A second call keeps the existing player. On completion, modes 0 and 2 move to the next
        // index and mode 1 replays the same track; on error, mode 1 rewinds instead.
        if (mMediaPlayer != null) return;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                if (repeatMode == 0) {

                    getNextIndex();
                    startLocalMusic();

                } else if (repeatMode == 1) {

                    startLocalMusic();

                } else if (repeatMode == 2) {

                    getNextIndex();
                    startLocalMusic();

                }

            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                if (repeatMode == 0) {

                    getNextIndex();
                    startLocalMusic();

                } else if (repeatMode == 1) {

                    mediaPlayer.seekTo(0);

                } else if (repeatMode == 2) {

                    getNextIndex();
                    startLocalMusic();

                }

                // Returning true marks the error handled, so MediaPlayer does not also invoke the
                // completion listener.
                return true;


            }
        });
    }

    /**
     * Starts one polling thread that mirrors the local player onto the UI every 100 ms. While
     * paused, it shows the bf icons if a song is chosen and the mode is -1 or 1. While playing, it
     * shows the tz icons, position and length in seconds, and the bar in milliseconds. Exceptions,
     * e.g. from a player released by stopLocalMusic between checks, are swallowed and the loop
     * sleeps and retries.
     */
    private void getMusicProgress() {
        if (t3 != null) {
            Log.d("test", "0");
            return;

        }
        t3 = new Thread() {
            @Override
            public void run() {
                while (!stop) {
                    try {
                        if (!stop) {
                            if (mMediaPlayer == null) {
                                Thread.sleep(100);
                                continue;

                            }
                            if (!mMediaPlayer.isPlaying()) {
                                Thread.sleep(100);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (current_music != -1) {
                                            if (devMode == -1 || devMode == 1) {
                                                if(devOnLine == 1){
                                                    btnPlayorpause.setBackgroundResource(R.mipmap.bf1);
                                                }else {
                                                    btnPlayorpause.setBackgroundResource(R.mipmap.bf);
                                                }
                                            }
                                        }

                                    }
                                });
                                continue;

                            }
                            final int position = mMediaPlayer.getCurrentPosition();
                            final int total = mMediaPlayer.getDuration();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(devOnLine == 1){
                                        btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
                                    }else {
                                        btnPlayorpause.setBackgroundResource(R.mipmap.tz);
                                    }

                                    progress.setText(getTime(position / 1000));
                                    duration.setText(getTime(total / 1000));

                                    musicSB.setMax(total);
                                    musicSB.setProgress(position);

                                }
                            });
                            Thread.sleep(100);

                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    }

                }
            }
        };
        t3.start();
    }

    /**
     * Formats seconds as mm:ss with both fields padded to two digits: 125 → "02:05", 600 →
     * "10:00"; more than 99 minutes uses more digits.
     */
    private String getTime(int time) {
        int min = time / 60;

        int second = time % 60;

        String result;
        if (min > 9) {
            result = "" + min;

        } else {
            result = "0" + min;

        }
        result += ":";
        if (second > 9) {
            result += second;

        } else {
            result += "0" + second;

        }
        return result;

    }

    /**
     * Stops local playback when a call rings or is answered; the idle state is only logged.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "***空闲状态中****");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "***拨号接通时的状态****");
                    stopLocalMusic();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "***来电话****");
                    stopLocalMusic();
                    break;
            }
        }
    }

    /**
     * 获下一首取索引
     */
    private void getNextIndex() {
        // Modes 0 and 1 both step forward, wrapping from the last song to 0 (size 3: 2 → 0); mode
        // 2 picks any index, possibly the same one. With an empty list, mode 2 throws
        // IllegalArgumentException from nextInt(0).
        switch (repeatMode) {
            case 0://顺序播放
            case 1://单曲循环
                if (++current_music == songs.size()) {
                    current_music = 0;
                }
                break;
            case 2://随机播放
                current_music = new Random().nextInt(songs.size());
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the player on songs[current_music] from scratch: reset, set source, synchronous
     * prepare, start. It then updates the label and icon, broadcasts a pause request to other
     * players, enables the visualizer and requests long-term focus. Any exception, such as an
     * index of -1 or an unreadable file, is logged and swallowed, leaving the later steps undone.
     */
    private void startLocalMusic() {
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(this, songs.get(current_music).uri);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            selectMusic.setText(songs.get(current_music).artist + "-"
                    + songs.get(current_music).title);
            if(devOnLine == 1){
                btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
            }else {
                btnPlayorpause.setBackgroundResource(R.mipmap.tz);
            }

            pauseSystemMusic();

            bStopSend = true;

            mVisualizer.setEnabled(true);

            int result = audioManager.requestAudioFocus(mListener,
                    //申请焦点的类型
                    AudioManager.STREAM_MUSIC, 					//audiomanager 的流的类型
                    AudioManager.AUDIOFOCUS_GAIN);						//长期占用焦点

            Log.e(TAG,"result == "+result);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a permanent loss stops playback; transient losses and gains are ignored.
     */
    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "focusChange=" + focusChange);
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS://loss失去
                    stopLocalMusic();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Broadcasts the com.android.music.metachanged action with a pause command, for other players
     * that listen for it.
     */
    private void pauseSystemMusic() {
        Intent intent2 = new Intent();
        intent2.setAction("com.android.music.metachanged");
        intent2.putExtra("command", "pause");
        sendBroadcast(intent2);
    }

    /**
     * Only a playing player is stopped and released; a paused one stays alive. After a release the
     * player is null and bInitMusic false, so the next music action rebuilds everything through
     * checkSelfPermissionMusic. The visualizer is disabled and focus abandoned in every case.
     */
    private void stopLocalMusic() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            bInitMusic = false;
            if(devOnLine == 1){
                btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
            }else {
                btnPlayorpause.setBackgroundResource(R.mipmap.tz);
            }
            Log.e(TAG,"stopLocalMusic ========================================");
        }

        bStopSend = false;
        if(mVisualizer!=null){
            mVisualizer.setEnabled(false);
        }
        audioManager.abandonAudioFocus(mListener);

        Log.e(TAG,"stopLocalMusic +++++++++++++++++++++++++++++");
    }


    /**
     * Cycles the repeat mode 0 → 1 → 2 → 0 and shows the matching icon and toast.
     */
    public void clickMode(View btn) {

        if (repeatMode == 0) {
            repeatMode = 1;
            ((Button) btn).setBackgroundResource(R.mipmap.music_single);//单曲循环
            Toast.makeText(this, getString(R.string.switched1), Toast.LENGTH_SHORT).show();
        } else if (repeatMode == 1) {
            repeatMode = 2;
            ((Button) btn).setBackgroundResource(R.mipmap.music_random);//随机播放
            Toast.makeText(this, getString(R.string.switched2), Toast.LENGTH_SHORT).show();

        } else if (repeatMode == 2) {
            repeatMode = 0;
            ((Button) btn).setBackgroundResource(R.mipmap.music_order);//顺序播放
            Toast.makeText(this, getString(R.string.switched3), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With Bluetooth off and music playing, it just pauses and skips every permission prompt.
     * Otherwise it needs the music permissions and the device gate, then sends 0x07 in modes 0, 2
     * and 3 (in mode 1 only when not playing). It toggles the local player only when a song is
     * chosen and either the mode is 1 or the device is offline.
     */
    public void clickPlayorpause(View view) {


        if(!isBluetoothEnabled() && mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
            mVisualizer.setEnabled(false);
            bStopSend = false;

            if(devOnLine == 1){
                btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
            }else {
                btnPlayorpause.setBackgroundResource(R.mipmap.tz);
            }

            return;
        }

        boolean bReturn = checkSelfPermissionMusic();
        if(!bReturn){
            return;
        }

        bReturn = checkBlueInfo();
        if(!bReturn){
            return;
        }

        // Mode byte read unsigned; 0xFF (no data) matches no branch, so no code is sent.
        int iData2 = Integer.parseInt(Integer.toHexString(devData[6] & 0xFF), 16);

        if(iData2 == 0) {
            sendByte(0x07);
        }else if(iData2 == 1) {

            if(!mMediaPlayer.isPlaying()){
                sendByte(0x07);
            }

        }else if(iData2 == 2) {
            sendByte(0x07);
        }else if(iData2 == 3){
            sendByte(0x07);
        }

        if (current_music == -1) {
            return;
        }

        // With the device online in a mode other than 1, the button controls only the device.
        if(iData2 != 1 && devOnLine == 1){
            return;
        }

        //判断是否正在播放
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mVisualizer.setEnabled(false);
            bStopSend = false;
            if(devOnLine == 1){
                btnPlayorpause.setBackgroundResource(R.mipmap.tz1);
            }else {
                btnPlayorpause.setBackgroundResource(R.mipmap.tz);
            }
        } else {

            if(devOnLine == 1){
                btnPlayorpause.setBackgroundResource(R.mipmap.bf1);
            }else {
                btnPlayorpause.setBackgroundResource(R.mipmap.bf);
            }

            int t = mMediaPlayer.getDuration();
            // A duration of 0 is taken as nothing prepared yet, so the track is loaded and started
            // through startLocalMusic instead of start().
            if (t == 0) {

                startLocalMusic();

            } else {
                bStopSend = true;
                mMediaPlayer.start();
                mVisualizer.setEnabled(true);
            }

        }

    }

    /**
     * Pauses without disabling the visualizer or clearing bStopSend, unlike the toggle in
     * clickPlayorpause.
     */
    public void pause() {
        if (current_music == -1) {
            return;
        }

        mMediaPlayer.pause();
        if(devOnLine == 1){
            btnPlayorpause.setBackgroundResource(R.mipmap.bf1);
        }else {
            btnPlayorpause.setBackgroundResource(R.mipmap.bf);
        }

        Log.e("zhang","current_music 11 ="+current_music);
    }

    /**
     * Sends code 0x09; then, if a song is chosen, plays the previous index and zeroes the shown
     * progress. In repeat mode 1 it still moves to another track.
     */
    public void clickPrevious(View v) {

        boolean bReturn = checkSelfPermissionMusic();
        if(!bReturn){
            return;
        }

        bReturn = checkBlueInfo();
        if(!bReturn){
            return;
        }

        sendByte(0x09);

        if (current_music == -1) {
            return;

        }
        getPrevIndex();
        startLocalMusic();

        musicSB.setProgress(0);
        progress.setText("00:00");
        duration.setText("00:00");


    }

    /**
     * Same flow as clickPrevious with code 0x08 and the next index.
     */
    public void clickNext(View view) {

        boolean bReturn = checkSelfPermissionMusic();
        if(!bReturn){
            return;
        }

        bReturn = checkBlueInfo();
        if(!bReturn){
            return;
        }

        sendByte(0x08);

        if (current_music == -1) {
            return;
        }
        getNextIndex();
        startLocalMusic();

        musicSB.setProgress(0);
        progress.setText("00:00");
        duration.setText("00:00");

    }



    /**
     * 获取上一首索引
     */
    private void getPrevIndex() {
        // Modes 0 and 1 step back, wrapping 0 to the last index (size 3: 0 → 2); mode 2 picks at
        // random.
        switch (repeatMode) {
            case 0://顺序播放
            case 1://单曲循环
                if (--current_music == -1) {
                    current_music = songs.size() - 1;
                }
                break;
            case 2://随机播放
                current_music = new Random().nextInt(songs.size());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the song list only in mode 1 or when the mode byte is 0xFF (no device data); any other
     * mode shows a toast instead.
     */
    public void clickLiebiao(View view) {

        boolean bReturn = checkSelfPermissionMusic();
        if(!bReturn){
            return;
        }

        bReturn = checkBlueInfo();
        if(!bReturn){
            return;
        }

        int iData2 = Integer.parseInt(Integer.toHexString(devData[6] & 0xFF), 16);

        if(iData2 == 1 || iData2 == 255){

        }else{

            Toast.makeText(MainActivity.this,getString(R.string.notbofang), Toast.LENGTH_SHORT).show();

            return;

        }

        showDialogSelectMelody();

    }

    /**
     * Choosing a row sets current_music and resets startMusicSend so the FFT warm-up runs again
     * for the new song. It then starts the song and closes the dialog.
     */
    private void showDialogSelectMelody() {
        // 创建Dialog
        final Dialog dialog = new Dialog(this, R.style.popupDialog3);
        // 设置Dialog的显示界面
        dialog.setContentView(R.layout.dialog_music);

        ListView listView = (ListView) dialog.findViewById(R.id.listview);

        ImageView mMusicCancel = (ImageView) dialog.findViewById(R.id.imageview);

        TextView mTextView = (TextView) dialog.findViewById(R.id.tv_yinyuetitle);




        MusicAdapter adapter = new MusicAdapter(this, songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                current_music = position;
                startMusicSend = 0;
                startLocalMusic();
                dialog.dismiss();
            }
        });

        mMusicCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Holds the songs list itself rather than a copy; rows are recycled through a ViewHolder kept
     * in each row's tag.
     */
    private class MusicAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<Song> datas;

        public MusicAdapter(Context context, ArrayList<Song> datas) {
            inflater = LayoutInflater.from(context);
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_music, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            holder.name.setText(datas.get(position).artist);
            holder.title.setText(datas.get(position).title);
            return convertView;
        }

        public class ViewHolder {
            public TextView name;
            public TextView title;
        }
    }

    /**
     * Filled by searchMusic; uri is the media-store content URI handed to the player as its data
     * source.
     */
    public class Song {
        public String artist;//艺术家
        public String title;//歌名
        public Uri uri;//媒体库中的Uri
    }

    /**
     * Attaches a Visualizer to the player's audio session with the largest capture size, half the
     * maximum capture rate, and both waveform and FFT callbacks. It needs mMediaPlayer, so without
     * a player it returns with no visualizer.
     */
    private void setupVisualizerFxAndUI() {

        if(mMediaPlayer == null)
            return;

        int mAudioSessionId = mMediaPlayer.getAudioSessionId();//获取音频流id

        // Create the Visualizer object and attach it to our media player, releasing the one made
        // for an earlier player.
        if (mVisualizer != null) mVisualizer.release();
        mVisualizer = new Visualizer(mAudioSessionId);
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        int max = Visualizer.getMaxCaptureRate();
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, final byte[] bytes,
                                                      int samplingRate) {
                        long v = 0;
                        for (int i = 0; i < bytes.length; i++) {
                            v += Math.pow(bytes[i], 2.0);
                        }
                        Math.log10(v / (double) bytes.length);

                    }
                    @Override
                    public void onFftDataCapture(Visualizer visualizer, final byte[] fft,
                                                 int samplingRate) {
                        //  此处处理音乐变换

                        if(startMusicSend == 0){
                            // The first capture of a song starts a 1 s timer, and captures are
                            // ignored while state is 1. Handler message 1 then sets state 2, and
                            // only after that do captures reach the view and command1.
                            startMusicSend = 1;

                            timerTask1 = new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            };
                            startTimer();
                            timer.schedule(timerTask1, 1000);
                        }else if(startMusicSend == 2){

                            String fftString = "";

                            for (int i = 0; i < fft.length; i++) {

                                fftString += "  " + (fft[i] & 0xFF);
                            }

                            mVisualizerView.updateVisualizer(fft);


                            // Magnitude of each pair (fft[2i], fft[2i+1]) and the index of the
                            // largest one; the peak index scaled by the rate in Hz (samplingRate
                            // is in mHz) / fft.length gives the frequency. E.g. index 5, rate
                            // 44100 Hz, length 1024 → 220500 / 1024 = 215.
                            float[] magnitudes = new float[fft.length / 2];
                            int index = 0;

                            for (int i = 0; i < magnitudes.length; i++) {
                                magnitudes[i] = (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);

                                if (magnitudes[index] < magnitudes[i]) {
                                    index = i;
                                }

                            }

                            int frequency = index * (samplingRate / 1000) / fft.length;

                            if(frequency<0)
                                return;

                            if(frequency>commandmax)
                            {
                                commandmax = frequency;
                            }

                            if(frequency<commandmin)
                            {
                                commandmin = frequency;
                            }

                            // Wraps modulo 256, then clamps to 50..210: 215 → 210, 300 → 44 → 50,
                            // 120 stays 120.
                            frequency =  frequency%256;

                            if (frequency >210)
                                frequency = 210;
                            if (frequency < 50)
                                frequency = 50;

                            command1 = frequency;
                        }




                    }
                }, max / 2, true, true);

    }

    /**
     * 48-bar spectrum view fed by both live FFT captures and random frames; updateVisualizer turns
     * an FFT array into bar heights, and onDraw draws each bar as a vertical line up from the
     * bottom.
     */
    class VisualizerView extends View {

        private byte[] mBytes;

        private float[] mPoints;

        private Rect mRect = new Rect();

        private Paint mForePaint = new Paint();

        private int mSpectrumNum = 48;

        private boolean mFirst = true;

        public VisualizerView(Context context) {
            super(context);

            init();

        }

        private void init() {
            mBytes = null;

            mForePaint.setStrokeWidth(8f);

            mForePaint.setAntiAlias(true);

            mForePaint.setColor(Color.rgb(255, 170, 0));

        }

        /**
         * Bar 0 is |fft[0]|; bar j for j = 1..47 is the hypotenuse of (fft[2j], fft[2j+1]) cast to
         * byte. The input must hold at least 96 bytes, and of the fft.length / 2 + 1 entries only
         * the first 48 are filled.
         */
        public void updateVisualizer(byte[] fft) {

            if (mFirst) {
                mFirst = false;
            }
            byte[] model = new byte[fft.length / 2 + 1];
            model[0] = (byte) Math.abs(fft[0]);
            for (int i = 2, j = 1; j < mSpectrumNum; ) {
                model[j] = (byte) Math.hypot(fft[i], fft[i + 1]);
                i += 2;
                j++;
            }
            mBytes = model;
            invalidate();

        }

        /**
         * Heights are pixels. A pair (100, 100) gives 141, which wraps to -115 when cast to byte
         * and is drawn as 127, the tallest bar. baseX splits the width into 48 slots with each bar
         * centred in its slot; mPoints only ever grows.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBytes == null) {
                return;
            }
            if (mPoints == null || mPoints.length < mBytes.length * 4) {
                mPoints = new float[mBytes.length * 4];
            }
            mRect.set(0, 0, getWidth(), getHeight());

            int baseX = mRect.width() / mSpectrumNum;
            int height = mRect.height();

            for (int i = 0; i < mSpectrumNum; i++) {
                if (mBytes[i] < 0) {
                    mBytes[i] = 127;
                }

                final int xi = baseX * i + baseX / 2;

                mPoints[i * 4] = xi;
                mPoints[i * 4 + 1] = height;
                mPoints[i * 4 + 2] = xi;
                mPoints[i * 4 + 3] = height - mBytes[i];
            }

            canvas.drawLines(mPoints, mForePaint);

        }
    }

    /**
     * Waveform view that joins consecutive samples with segments across the full width. Each byte
     * is offset by 128, taken as signed again, and scaled to half the height. With height 100,
     * 0x80 maps to y 50 and 64 maps to y 25.
     */
    class VisualizerView2 extends View {

        private byte[] mBytes;

        private float[] mPoints;

        private Rect mRect = new Rect();

        private Paint mForePaint = new Paint();

        public VisualizerView2(Context context) {
            super(context);

            init();

        }

        private void init() {
            mBytes = null;

            mForePaint.setStrokeWidth(1f);

            mForePaint.setAntiAlias(true);

            mForePaint.setColor(Color.GREEN);

        }

        public void updateVisualizer(byte[] data) {
            // 原始数据
            mBytes = data;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBytes == null) {
                return;
            }
            if (mPoints == null || mPoints.length < mBytes.length * 4) {
                mPoints = new float[mBytes.length * 4];
            }
            mRect.set(0, 0, getWidth(), getHeight());

            for (int i = 0; i < mBytes.length - 1; i++) {
                mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
                mPoints[i * 4 + 1] = mRect.height() / 2
                        + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
                mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
                mPoints[i * 4 + 3] = mRect.height() / 2
                        + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2) / 128;
            }
            canvas.drawLines(mPoints, mForePaint);
        }
    }

    /**
     * Same bars as VisualizerView, but each update also logs the 48 magnitudes, padded to a fixed
     * width with 5, 4 or 3 spaces before one-, two- or three-digit values.
     */
    class VisualizerFFTView extends View {
        private byte[] mBytes;
        private float[] mPoints;
        private Rect mRect = new Rect();
        private Paint mForePaint = new Paint();
        private int mSpectrumNum = 48;

        public VisualizerFFTView(Context context) {
            super(context);
            init();
        }

        private void init() {
            mBytes = null;
            mForePaint.setStrokeWidth(8f);
            mForePaint.setAntiAlias(true);
            mForePaint.setColor(Color.rgb(255, 170, 0));
        }

        public void updateVisualizer(byte[] fft) {
            byte[] model = new byte[fft.length / 2 + 1];
            model[0] = (byte) Math.abs(fft[0]);
            for (int i = 2, j = 1; j < mSpectrumNum; ) {
                model[j] = (byte) Math.hypot(fft[i], fft[i + 1]);
                i += 2;
                j++;
            }
            mBytes = model;

            String fftString = "";
            for (int i = 0; i < mSpectrumNum; i++) {
                int a = mBytes[i] & 0xFF;
                if(a>=0 && a<10){
                    fftString += "     "+(mBytes[i] & 0xFF);
                }else if(a>=10 && a<100){
                    fftString += "    "+(mBytes[i] & 0xFF);
                }else if(a>=100){
                    fftString += "   "+(mBytes[i] & 0xFF);
                }
            }
            Log.e(TAG, "波形信号22+==" + fftString);

            invalidate();

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBytes == null) {
                return;
            }
            if (mPoints == null || mPoints.length < mBytes.length * 4) {
                mPoints = new float[mBytes.length * 4];
            }
            mRect.set(0, 0, getWidth(), getHeight());

            int baseX = mRect.width() / mSpectrumNum;
            int height = mRect.height();

            for (int i = 0; i < mSpectrumNum; i++) {
                if (mBytes[i] < 0) {
                    mBytes[i] = 127;
                }

                final int xi = baseX * i + baseX / 2;

                mPoints[i * 4] = xi;
                mPoints[i * 4 + 1] = height;
                mPoints[i * 4 + 2] = xi;
                mPoints[i * 4 + 3] = height - mBytes[i];
            }
            canvas.drawLines(mPoints, mForePaint);
        }
    }


    /**
     * Rounds dp × density to the nearest pixel: 50 dp at density 2.75 → 137.5 + 0.5 → 138.
     */
    private int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * stopTimer sets timer to null, so every schedule call is preceded by this to make sure a live
     * Timer exists.
     */
    private void startTimer(){
        if(timer == null){
            timer = new Timer();
        }
    }

    /**
     * Cancels the timer and both tasks and drops the references; a cancelled Timer cannot be
     * reused, hence the null.
     */
    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerTask1 != null){
            timerTask1.cancel();
            timerTask1 = null;
        }
        if(timerTask2 != null){
            timerTask2.cancel();
            timerTask2 = null;
        }
    }

    /**
     * 设置字节的某位(0或1)
     * i >=0
     * @param value 字节  待设置字节
     * @param i 位数
     *          <br>由低位到高位（由右到左）
     * @param flag 0 或者 !0
     * @return 设置后的字节数
     */
    public  byte setBitValue (byte value,int i,byte flag) {
        // Mask for bit i counted from the least significant bit. Only a positive flag sets the
        // bit; zero or a negative flag clears it, e.g. value 0x85, i 7, flag 0 → 0x05.
        byte J = (byte) (1 << i);//第i位的掩码
        if(flag>0)
            value |= J;
        else
            value &= ~J;
        return value;
    }

}
