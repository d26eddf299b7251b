/*
 * Plays songs found in the device's external audio library and turns the live spectrum of the
 * playing track into a value kept in a 9-byte command buffer. The MediaPlayer and a Visualizer
 * bound to its audio session are created in onStart. The Visualizer's FFT callback waits one
 * second after the first frame, using a Timer task that posts to the Handler, then finds the peak
 * bin, converts it to a frequency, folds it into 50..210 and stores it in command1. A background
 * thread wakes every 50 ms, applies hysteresis to command1 while music plays, copies it into
 * command[1] and recomputes the checksum in command[8]. A second thread refreshes the time labels
 * and seek bar every 100 ms, and both threads run until the back button or onDestroy clears their
 * flags.
 */
package com.misano.yaoyaoyi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class MusicControlActivity extends BaseActivity implements OnClickListener {
	
	private Button btnPlayorpause;
	private TextView progress,duration,selectMusic;
	RelativeLayout relativeLayoutSeekBar;
	LinearLayout ll_yinyuebottom;
	private SeekBar musicSB;

	private VisualizerView mVisualizerView;
	private VisualizerView2 mVisualizerView2;
	VisualizerFFTView mVisualizerFFTView;
	
	/**
	 * Created in setupVisualizerFxAndUI during onStart; enabled by startLocalMusic and
	 * clickPlayorpause, disabled by stopLocalMusic, pausing and clickSetHigh, and released in
	 * onDestroy.
	 */
	Visualizer mVisualizer;// Visualizer(音乐显示器)

	private LinearLayout mLinearLayout;
	private MediaPlayer mMediaPlayer;
	private AudioManager audioManager;

	private Cursor cursorMelody;// 查询媒体数据库的Cursor
	private Thread thread,t3;// thread用于发送指令，t3用于更新进度条
	private String TAG="app";
	/**
	 * The send loop tests this once per pass, so after the back button or onDestroy clears it the
	 * thread ends within about one 50 ms sleep.
	 */
	private volatile boolean bStopthread=true;
	/**
	 * True while a track plays: startLocalMusic and a resume set it, every pause path clears it,
	 * and it selects which branch of sendCmd runs when the ringer is not silent.
	 */
	private boolean bStopSend=false;
	/**
	 * True while the hysteresis in sendCmd holds command1 at a fixed value instead of following
	 * the spectrum.
	 */
	private boolean bStopMid=false;
	/**
	 * Bytes 1 to 7 are the payload that sendCmd folds into the checksum stored at index 8; index 1
	 * carries command1 and bit 7 of index 7 flags silent ringer mode.
	 */
	private byte[] command =new byte[9];// 存放设备命令的数组

	/**
	 * Written by the FFT callback with values from 50 to 210, and overwritten by sendCmd while the
	 * hysteresis lock holds.
	 */
	int command1=127;//红色 通道1
	int command2=0;//次数
	int commandmax=0;//max峰值
	/**
	 * Starts far above any frequency the FFT code can produce, so the first reading replaces it;
	 * together with commandmax it records the extremes of the raw frequency before folding.
	 */
	int commandmin=1894921;//min峰值
	/**
	 * Consecutive-tick counters: a high value of command1 resets iNumMin and a low one resets
	 * iNumMax, so each counts an unbroken run.
	 */
	int iNumMax=0;//max峰值的次数
	int iNumMin=0;//min峰值的次数
	/**
	 * stopTimer cancels and nulls this; startTimer creates a fresh one before the FFT callback
	 * schedules on it again.
	 */
	Timer timer =new Timer();//计次
	TimerTask timerTask1=null;
	
	/**
	 * First set by the song-list dialog; seeking, play/pause, pause, previous and next refuse to
	 * act while it is still -1.
	 */
	private int current_music = -1;// 当前播放歌曲的索引，如果为-1则代表还未开始播放
	/**
	 * 0 advances through the list, 1 replays the same song on completion, 2 picks a random index;
	 * clickMode cycles 0, 1, 2, 0.
	 */
	private int repeatMode = 0;// 循环模式:List(列表循环),Single(单曲循环),Random(随机循环)
	public boolean isLianjie=false ;//当前的设备联接状态
	
	
	private volatile boolean stop = false;// 控制进度线程是否继续运行(当为true时线程停止运行)
	
	/**
	 * Spectrum pipeline state: 0 waits for the first FFT frame, 1 means the one-second delay is
	 * scheduled, 2 means frames are analysed; choosing a song in the dialog resets it to 0.
	 */
	private int startMusicSend=0;
	
	private boolean bSetHigh=false;
	
	/**
	 * Read once in onCreate, so sendCmd keeps using the ringer mode that held when the activity
	 * was created.
	 */
	int ringerMode=AudioManager.RINGER_MODE_NORMAL;//设置手机的静音和响铃的模式

	/**
	 * Constructed with the activity, so it is bound to the main thread's looper; the Timer thread
	 * posts what=1 here, so startMusicSend becomes 2 on the main thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) { // 延时结束，开始根据频谱发送数据
				startMusicSend=2;
			}else if (msg.what==2) { // 清除command[7]的第7位
				command[7]=setBitValue(command[7], 7, (byte)(0));
			}
		}
	};
	/**
	 * 把byte型数据中的某一位换成指定的值（0或1）
	 * @param number  要换成的数
	 * @param bits 第几位
	 * @param value 值：0，1
	 * @return 返回改变后的byte值
	 */
	public byte setBitValue(byte number, int bits, byte value){
	    // Example: number 0x05, bits 7, value 1 gives mask 1<<7 = 128, which as a byte is 0x80, so
	    // the result is 0x85.
	    int temp = 1; //建立用于进行与或操作的中间变量
	    temp <<= bits; //将其左移bits位,得到形如000100的数字
		// For bits of 8 or more the mask loses its set bit in this byte cast, so setting leaves
		// number unchanged and clearing uses mask 0xFF, also leaving it unchanged.
		byte resultTemp =(byte) temp ;
	    if (value > 0 ) //如果要将第bits位置成1
	    {
	        return (byte) (number | resultTemp); //得到结果
	    }
	    // Clearing example: ~128 has low byte 0x7F, so 0x85 & 0x7F returns 0x05.
	    temp =~temp; //将temp值取反,000100成为:111011
	    resultTemp = (byte) temp;
	    return  (byte) (number & (resultTemp)); //与number做与运算,得到要求的值
	}


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musiccontrol);

		// Makes the hardware volume keys adjust the music stream, the stream the MediaPlayer plays
		// on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// 初始化界面控件
		initView();	
		// 初始化界面数据
		initData();

		ringerMode=audioManager.getRingerMode();
		verifyStoragePermissions(this);
		askPermission();
		// Starting the send loop before the player exists works because sendCmd only reads fields,
		// and its music branch waits for bStopSend, which startLocalMusic sets.
		startSendBLE();
		
		// 查询容器中所有的音频文件
		searchMusic();
		// 每隔100毫秒获取一次进度条数据
		getMusicProgress();
		
		
	}

	public void verifyStoragePermissions(Activity activity) {
	}
	
	private int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    
    private List<String> permissions = new ArrayList<String>();

	private void askPermission() {
    }




	/**
	 * Guarded by the thread field so a second call never starts a second loop; the loop body runs
	 * sendCmd then sleeps 50 ms.
	 */
	private void startSendBLE() {

		if (thread != null) {
			return;
		}

		thread = new Thread(){

			@Override
			public void run() {
				while(bStopthread){
					sendCmd();
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
		thread.start();
	}

	/**
	 * Rebuilds the command buffer once per 50 ms tick: silent ringer mode sets the flag bit, a
	 * playing track applies the hysteresis to command1, otherwise only setData runs, and every
	 * branch ends by recomputing the checksum.
	 */
	private void sendCmd() {
		// Checksum seed: for each byte 1..7 the running value is XORed with it and then
		// incremented, wrapping as a byte. With all seven bytes zero it runs 8, 9, ... and ends at
		// 15.
		byte temp = 8;

		// Checked before the playback state, so in silent mode the spectrum value is not applied
		// to command[1] at all.
		if (ringerMode==AudioManager.RINGER_MODE_SILENT) {
			setData();
			command[7]=setBitValue(command[7], 7, (byte)(1));
			for (int j = 1; j <= 7; j++) {
				temp = (byte) (temp ^ command[j]);
				temp += 0x01;
				temp = (byte) (temp & 0xFF);
			}
			command[8] = temp;
		}else{
			if (bStopSend) {
				// The spectrum value is used only after the one-second delay has passed; before
				// that the checksum is still refreshed over the current bytes.
				if (startMusicSend==2) {

					Log.e("test", "++++++++1111111++++++++++sendCmd command1 = "+command1);
						if (!bStopMid) {
							// Values from 127 to 130 leave both counters unchanged. Example:
							// command1 stays at 174 for six ticks, iNumMax reaches 6 on the sixth,
							// the lock starts and command1 is forced to 100.
							if (command1>130) {//往大了心
								iNumMin=0 ;
								iNumMax++;
								if (iNumMax>5) {
									bStopMid=true;
									Log.e("test", "触发了  iNumMax");
									command1=100;
									
								}
							}else if (command1<127) {//往小了心
								iNumMax=0 ;
								iNumMin++;
								if (iNumMin>5) {
									bStopMid=true;
									Log.e("test", "触发了  iNumMin");
									command1=160;									
								}
							}
						}else{//不让它再变心
							
							// During the lock the forced value is written again every tick,
							// because the FFT callback may have replaced command1 since the last
							// tick.
							if (iNumMax>5) {//连续超过5次偏大，则固定为较小值
								command1=100;
							}
							if (iNumMin>5) {//连续超过5次偏小，则固定为较大值
								command1=160;
							}
							
							// command2 counts locked ticks: it reaches 6 on the sixth tick after
							// the lock starts, about 300 ms, and then all counters reset so the
							// value follows the spectrum again.
							command2++;
							if (command2>5) {//5次后停止改用的模式
								command2=0;
								iNumMax=0;
								iNumMin=0;
								bStopMid=false;
								Log.e("test", "解除了");
							}
						}
					// Values above 127 wrap here, for example 160 is stored as -96; the log reads
					// it back as 160 by masking with 0xFF.
					command[1] = (byte)command1;
					Log.e("test", "+++++++++22222222+++++++++sendCmd  (int) (command[1] & 0xFF) = "+(command[1] & 0xFF));
				}
				// Same checksum as the silent branch, taken after command[1] has been updated so
				// index 8 always matches the bytes it covers.
				for(int j = 1;j<=7;j++){
					temp = (byte) (temp ^command[j]);
					temp+=0x01;	
					temp = (byte) (temp&0xFF);
				}
				command[8] = temp; 
			}
			else {
				// No track playing: the buffer is refreshed through setData and re-checksummed.
				setData();
				for(int j = 1;j<=7;j++){
					temp = (byte) (temp ^command[j]);
					temp+=0x01;
					temp = (byte) (temp&0xFF);
				}
				command[8] = temp; 
			}	
		}
	}
	
	private void setData() {
		
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView() {

		// 设置返回按钮点击事件
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		relativeLayoutSeekBar = (RelativeLayout) findViewById(R.id.relativeLayoutSeekBar);
		ll_yinyuebottom = (LinearLayout) findViewById(R.id.ll_yinyuebottom);
		selectMusic = (TextView) findViewById(R.id.tv_select_music);
		btnPlayorpause = (Button) findViewById(R.id.btn_playorpause);
		mLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutCenter);
		progress = (TextView) findViewById(R.id.progress);
		duration = (TextView) findViewById(R.id.duration);
		// The seek bar's maximum and progress are set in milliseconds by the progress thread, so
		// its progress can be passed to seekTo unchanged.
		musicSB = (SeekBar) findViewById(R.id.musicSB);
		// 为musicSB设置拖动监听
		musicSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// 当拖动条的滑块位置发生改变时触发该方法
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			// 当滑动条开始滑动时触发该方法
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// 当滑动条停止滑动时触发该方法
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Both guards are needed: the index is -1 until a song is picked, and the player
				// is created only in onStart.
				if (current_music == -1) {
					Toast.makeText(MusicControlActivity.this,
							"please choose a song", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mMediaPlayer==null) {
					Toast.makeText(MusicControlActivity.this,
							"please choose a song", Toast.LENGTH_SHORT).show();
					return;
				}
				mMediaPlayer.seekTo(seekBar.getProgress());
			}
		});

	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Clearing both loop flags before finish lets the send and progress threads exit on their
		// next pass.
		if (v.getId() == R.id.btn_back) {
			bStopthread=false;
			stop=true;
			// 销毁该Activity
			finish();
		}
	}


	/**
	 * 初始化界面数据
	 */
	private void initData() { 

		setData();
	}


	public void clickShowMode(View view){
		clickSetHigh();
	}
	
	/**
	 * 音乐预设高度值测试
	 */
	private void clickSetHigh() {
		// Toggles bSetHigh; only when it switches on does it pause a playing track, stop
		// Visualizer capture and show the pause icon. It needs mMediaPlayer, which exists once
		// onStart has run.
		bStopSend=false;	
		if (bSetHigh) {
			bSetHigh=false;
		}else{
		bSetHigh=true;

		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();//暂停音乐	
			// 禁止数据传输
			mVisualizer.setEnabled(false);
			bStopSend=false;
			btnPlayorpause.setBackgroundResource(R.drawable.selector_pause);
		}
	}
	}
	
	// 将字符串转换为byte[]
	public byte[] hexStringToBytes(String in) {
		// Parses pairs of hex digits into bytes, for example "1a" becomes {0x1A}, which is 26;
		// null or "" returns null.
		byte[] results = null;
		if (in == null || in.equals("")) {
			return null;
		} else {
			in = in.toUpperCase();
			// Integer division drops a trailing odd character, so "ABC" yields one byte, 0xAB.
			int n = in.length() / 2;
			char[] chs = in.toCharArray();
			results = new byte[n];
			for (int i = 0; i < n; i++) {
				results[i] = (byte) (charToByte(chs[2 * i]) << 4 | charToByte(chs[2 * i + 1]));
			}
		}
		return results;
	}

	private byte charToByte(char c) {
		// Maps '0'..'9' and 'A'..'F' to 0..15 by position in the string; any other character gives
		// -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	@Override
	protected void onStart() {
		// initLocalPlayer returns at once if the player exists, so the player and Visualizer are
		// built only on the first onStart of this activity.
		super.onStart();
		Log.d("test", "onStart");
		// 初始化音乐播放器
		initLocalPlayer();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 结束发送指令的线程
		bStopthread=false;
		// stopLocalMusic runs before the releases because it calls isPlaying and setEnabled on the
		// player and Visualizer.
		stop=true;
		
		stopLocalMusic();
		mMediaPlayer.release();
		mVisualizer.release();
		// Cancels the Timer and any pending one-second task so it cannot post to the Handler after
		// the activity is gone.
		stopTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing rather than stopping keeps the position, so play/pause can resume the track
		// after the activity returns.
		Log.e("test", "onPause = ");
		// 停止播放音乐
		stopLocalMusic();
	}

	private void searchMusic() {
		// 定义查询条件
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// A null projection returns every column; the loop reads only _id, title and artist by
		// name.
		cursorMelody = getContentResolver().query(uri, null, null, null, null);

		// 查询不为空并且数据个数不为零
		if (cursorMelody != null && cursorMelody.getCount() != 0) {

			// 移动游标到第一行
			cursorMelody.moveToFirst();
			// Songs are appended in cursor order, and that order defines the indices stored in
			// current_music and shown by the dialog.
			do {
				// 创建song
				Song song = new Song();
				// 获取该音频文件ID号
				long id = cursorMelody
						.getLong(cursorMelody.getColumnIndex("_id"));
				// 获取该音频文件标题
				String title = cursorMelody.getString(cursorMelody
						.getColumnIndex("title"));
				// 获取该首歌歌手
				String artist = cursorMelody.getString(cursorMelody
						.getColumnIndex("artist"));
				// 通过歌曲id生成该歌曲路径
				Uri uri1 = ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				// 封装该song对象
				song.title = title;
				song.artist = artist;
				// The playable URI is the collection URI with the row id appended, for example id
				// 42 gives EXTERNAL_CONTENT_URI/42.
				song.uri = uri1;
				// 向歌曲列表添加该歌曲
				songs.add(song);

			} while (cursorMelody.moveToNext());
		}
		// Closing here is possible because every row has already been copied into songs.
		if (cursorMelody != null) cursorMelody.close();
	}

	private void initLocalPlayer() {
		if (mMediaPlayer != null) {
			return;
		}
		// init player
		mMediaPlayer = new MediaPlayer();
		// 当播放完一首歌曲时触发该方法
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("test", "repeatMode = " + repeatMode);

				// 如果是按顺序播放
				if (repeatMode == 0) {
					// Mode 0 moves to the next index, wrapping to 0 after the last song; mode 1
					// skips this and replays the same index, while startLocalMusic re-prepares the
					// source either way.
					getNextIndex();

					// 开始播放这首歌
					startLocalMusic();
				}
				// 如果是单曲播放
				else if (repeatMode == 1) {
					// 重新播放这首歌
					startLocalMusic();
				}
				// 随机播放
				else if (repeatMode == 2) {
					getNextIndex();
					startLocalMusic();
				}
			}
		});

		// 当播放出现错误时触发该方法
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Mode 0 and mode 2 move on to another song; mode 1 only seeks the failed player
				// to its start.
				Log.d("test", "onError repeat = " + repeatMode);
				if (repeatMode == 0) {
					getNextIndex();
					startLocalMusic();
				} else if (repeatMode == 1) {
					// 回到开头
					mp.seekTo(0);
				} else if (repeatMode == 2) {
					getNextIndex();
					startLocalMusic();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});

		// Must follow player creation, because the Visualizer is bound to this player's audio
		// session id.
		setupVisualizerFxAndUI();
	}

	/**
	 * 更新进度条
	 */

	private void getMusicProgress() {
		// Guarded like startSendBLE so only one progress thread ever runs.
		if (t3 != null) {
			Log.d("test", "0");
			return;
		}
		// 创建线程
		t3 = new Thread() { // 重写run方法 每100毫秒执行一次
			@Override
			public void run() {
				while (!MusicControlActivity.this.stop) {
					try {
						// 判断是否跳出循环
						if (!MusicControlActivity.this.stop) {
							if (mMediaPlayer == null) {
								Thread.sleep(100); // 休眠100毫秒
								continue;
							}
							// While paused or not yet playing, the loop keeps posting the pause
							// icon every 100 ms and leaves the labels as they were.
							if (!mMediaPlayer.isPlaying()) {
								Thread.sleep(100); // 休眠100毫秒
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btnPlayorpause
												.setBackgroundResource(R.drawable.selector_pause);
										
									}
								});
								continue;
							}
							// 获取当前歌曲播放进度
							final int position = mMediaPlayer
									.getCurrentPosition();
							// 获取歌曲长度
							final int duration = mMediaPlayer.getDuration();
							// 在UI线程中执行代码
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									btnPlayorpause
											.setBackgroundResource(R.drawable.selector_play);
									// Positions arrive in milliseconds and are converted to whole
									// seconds, for example 125400 ms shows as 02:05.
									progress.setText(getTime(position / 1000));
									MusicControlActivity.this.duration
											.setText(getTime(duration / 1000));
									// 设置拖动条的最大值
									musicSB.setMax(duration);
									// 设置当前位置
									musicSB.setProgress(position);
									
									
								}
							});
							Thread.sleep(100); // 休眠100毫秒
						}
					} catch (final Exception e) {
						// Any exception from the player or the loop body is swallowed; after a 100
						// ms sleep the loop tries again.
						try {
							Thread.sleep(100);// 休眠100毫秒
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		};
		t3.start();
	}

	private String getTime(int time) {
		String a = "";
		// Example: 125 seconds gives m = 2 and s = 5, padded to "02:05"; 600 gives "10:00", and
		// minutes beyond 99 print all their digits.
		int m = time / 60;
		int s = time % 60;
		if (m > 9) {
			a += m;
		} else {
			a = "0" + m;
		}
		a+=":";

		if (s > 9) {
			a += s;
		} else {
			a += "0" + s;
		}

		return a;
	}

	/**
	 * 获取下一首歌曲的索引
	 */
	private void getNextIndex() {
		// 判断当前模式下的索引应该是多少
		if (repeatMode == 0 || repeatMode == 1) {
			// 索引值加一
			current_music = current_music+1;
			// Wraps past the last song back to index 0, for example index 2 of three songs becomes
			// 0.
			if (current_music == songs.size()) {
				current_music = 0;
			}
		} else if (repeatMode == 2) {
			Random rand = new Random();
			// Random.nextInt needs a positive bound, so random mode needs a non-empty list; the
			// current index may be picked again.
			current_music = rand.nextInt(songs.size());
		}
	}


	private void startLocalMusic() {
		try {

			// reset returns the player to its idle state from any earlier state, so a new data
			// source can be set for each song.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(this, songs.get(current_music).uri);
			// Synchronous prepare blocks the calling thread until the source is ready; a failure
			// jumps to the catch, so labels, flags and the Visualizer are left unchanged.
			mMediaPlayer.prepare();

			mMediaPlayer.start();
			selectMusic.setText(songs.get(current_music).artist
					+ "-" + songs.get(current_music).title);
			btnPlayorpause.setBackgroundResource(R.drawable.selector_play);
			// Sends a broadcast asking other players to pause; the result depends on whichever
			// receivers exist.
			pauseSystemMusic();
			// Enables the music branch of sendCmd; startMusicSend still decides whether spectrum
			// values are applied.
			bStopSend=true;
			mVisualizer.setEnabled(true);//开始接收数据
			Log.e(TAG, "bStopSend = true;");	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过广播请求暂停系统音乐播放
	 */
	private void pauseSystemMusic() {
		// Builds an intent with the action string below and a "command" extra of "pause"; no
		// receiver is targeted.
		Intent intent = new Intent();
		intent.setAction("com.android.music.metachanged");
		intent.putExtra("command", "pause");
		sendBroadcast(intent);
	}

	/**
	 * 停止播放本地音乐
	 */
	private void stopLocalMusic() {
		// Uses pause, not stop, so the prepared source and its nonzero duration survive and
		// clickPlayorpause can later resume with start.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		
		bStopSend=false;
		// mVisualizer is present here because the lifecycle runs onStart, which creates it, before
		// onPause or onDestroy.
		mVisualizer.setEnabled(false);//停止接收数据
		Log.e(TAG, "bStopSend = false;");
	}

	/**
	 * 重复循环模式 顺序：List,Single,Random
	 * @param view
	 */
	public void clickMode(View view) {

		// Each click advances the mode one step and swaps the button's background to match the new
		// mode.
		if (repeatMode == 0) {
			repeatMode = 1;
			((Button) view).setBackgroundResource(R.mipmap.music_single);
			Toast.makeText(this, "Switched to Repeat", Toast.LENGTH_SHORT)
			.show();
		} else if (repeatMode == 1) {
			repeatMode = 2;
			((Button) view).setBackgroundResource(R.mipmap.music_random);
			Toast.makeText(this, "Switched to Shuffle", Toast.LENGTH_SHORT)
			.show();
		} else if (repeatMode == 2) {
			repeatMode = 0;
			((Button) view).setBackgroundResource(R.mipmap.music_order);
			Toast.makeText(this, "Switched to Order", Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	/**
	 * 播放暂停
	 */
	public void clickPlayorpause(View view){
		// Needs a chosen song; after that it toggles between pausing, with capture and sending
		// stopped, and playing.
		if (current_music == -1) {
			Toast.makeText(this, "please choose a song", Toast.LENGTH_SHORT)
			.show();
		} else {
			if (mMediaPlayer.isPlaying()) {
				// 暂停播放
				mMediaPlayer.pause();
				// 禁止数据传输
				mVisualizer.setEnabled(false);
				bStopSend=false;
				btnPlayorpause.setBackgroundResource(R.drawable.selector_pause);
			} else {
				btnPlayorpause.setBackgroundResource(R.drawable.selector_play);
				// A duration of 0 is taken to mean no source has been prepared, so the song is
				// loaded from scratch instead of resumed.
				if (mMediaPlayer.getDuration() == 0) {// 表示音乐播放器没在播放(歌曲初始值是没有播放的)
					startLocalMusic();
				} else {
					// 开始音乐播放
					bStopSend=true;
					// Resuming leaves startMusicSend as it is, so values flow again at once
					// without a new one-second delay.
					mMediaPlayer.start();
					// 可以传输数据
					mVisualizer.setEnabled(true);
				}
			}
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Guarded only by the song index; it pauses and shows the pause icon.
		if (current_music == -1) {
			return;
		}
		mMediaPlayer.pause();
		btnPlayorpause.setBackgroundResource(R.drawable.selector_pause);
	}

	/**
	 * 上一首
	 * @param view
	 */
	public void clickPrevious(View view) {
		if (current_music == -1) {
			Toast.makeText(this, "please choose a song", Toast.LENGTH_SHORT)
			.show();
			return;
		}

		// In modes 0 and 1 this steps back one index; in mode 2 it picks a random one.
		getPrevIndex();
		startLocalMusic();
		// The labels are reset here, and the progress thread refills them within about 100 ms once
		// the new track plays.
		musicSB.setProgress(0);
		progress.setText("00:00");
		duration.setText("00:00");
	}

	/**
	 * 下一首
	 * @param view
	 */
	public void clickNext(View view) {
		if (current_music == -1) {
			Toast.makeText(this, "please choose a song", Toast.LENGTH_SHORT)
			.show();
			return;
		}

		// Advances as completion does in modes 0 and 2, and in mode 1 it also moves to the next
		// song.
		getNextIndex();

		startLocalMusic();
		musicSB.setProgress(0);
		progress.setText("00:00");
		duration.setText("00:00");
	}

	private void getPrevIndex() {
		// 判断当前模式下的索引应该是多少
		if (repeatMode == 0 || repeatMode == 1) {
			// Stepping back from index 0 wraps to the last song, for example to index 2 with three
			// songs.
			current_music = current_music - 1;
			if (current_music == -1) {
				current_music = songs.size() - 1;
			}
		} else if (repeatMode == 2) {
			Random rand = new Random();
			current_music = rand.nextInt(songs.size());
		}
	}

	public void clickLiebiao(View view){
		showDialogSelectMelody();
	}
	/**
	 * 展示可供选择的音乐列表
	 */
	private void showDialogSelectMelody() {
		// 创建Dialog
		final Dialog dialog = new Dialog(this, R.style.popupDialog3);
		// 为Dialog创建界面布局文件
		dialog.setContentView(R.layout.dialog_music);
		ListView listview = (ListView) dialog.findViewById(R.id.listview);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.imageview);
		TextView tv_yinyuetitle = (TextView) dialog.findViewById(R.id.tv_yinyuetitle);
		// The adapter holds the songs list itself, so a list position is the same index that
		// current_music uses.
		listview.setAdapter(new MusicAdapter(this, songs));
		// 设置listView条目点击事件
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				// The tapped position becomes the current index, and startMusicSend returns to 0
				// so the new track goes through the one-second delay again.
				current_music = index;
				startMusicSend=0;
				startLocalMusic();
				dialog.dismiss();
			}
		});
		// 点击图片 关闭对话框
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 创建一个适配器
	 */
	private class MusicAdapter extends BaseAdapter {

		
		/**
		 * Renders each Song as one row with artist and title, recycling row views through a
		 * ViewHolder kept in the view's tag.
		 */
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
			// The row id is the list position itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 对ListView有优化，如果ListView已经存在，复用已经存在的View,就不需要再次创建View
			ViewHolder holder = null;
			// A new row is inflated only when the list offers no recycled view; otherwise the
			// holder stored in the tag already points at the row's text views.
			if (convertView == null) { // 当view为空时才创建新的view
				convertView = inflater.inflate(R.layout.item_music, null);
				// 创建实例化对象
				holder = new ViewHolder();
				// 将Viewholder对象和view对象绑定到一块
				convertView.setTag(holder);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(datas.get(position).artist);
			holder.title.setText(datas.get(position).title);
			return convertView;
		}

		public class ViewHolder {
			public TextView name, title;
		}
	}



	/**
	 * 自定义的歌曲类
	 */
	public class Song {
		// 歌手
		public String artist;
		// 歌名
		public String title;
		// 歌曲的路径
		public Uri uri;
	}
	/**
	 * Filled once by searchMusic in onCreate; every index operation and the dialog use positions
	 * in this list.
	 */
	private ArrayList<Song> songs = new ArrayList<Song>();
	
	
	/**
	 * Attaches a VisualizerView to the centre layout, then binds a Visualizer to the player's
	 * session with the largest capture size, and handles FFT frames through the startMusicSend
	 * state machine.
	 */
	private void setupVisualizerFxAndUI() { 
		// 创建一个MyVisualizerView待添加到UI上
		mVisualizerView = new VisualizerView(this);//频谱
		// Each view is 300 by 80 dp, converted to pixels for the current screen density.
		mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(Dp2Px(this, 300), Dp2Px(this,
				80)));
		mLinearLayout.addView(mVisualizerView);
		if (mMediaPlayer != null) {
			int audioSessionId = mMediaPlayer.getAudioSessionId();// 获取audioSessionId	 
			mVisualizer = new Visualizer(audioSessionId);// 通过audioSessionId可以将Visualizer绑定到该播放器
			// 使用设备支持的最大捕获大小
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			// The listener below is registered at half this maximum capture rate, with both
			// waveform and FFT capture requested.
			int rate = Visualizer.getMaxCaptureRate();// 获取当前设备允许的最大捕获率
			mVisualizer.setDataCaptureListener(
					// 回调接口
					new Visualizer.OnDataCaptureListener() { 
				// 波形
				public void onWaveFormDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) 
				{
					long v = 0;
					// 将 bytes 中的数据全部取出来
					for (int i = 0; i < bytes.length; i++) { 
						v += Math.pow(bytes[i], 2);
					}
					// 振幅
					double amplitude = (double) v / bytes.length;
					double db = 10 * Math.log10(amplitude);
										
				}
				// 频谱
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes,int samplingRate) 
				{
					// The first frame only arms a one-second task; frames arriving while the state
					// is 1 are ignored until the Handler sets it to 2.
					if (startMusicSend==0) {
						startMusicSend=1;
						
						timerTask1 =new TimerTask() {
							@Override
							public void run() {
								Message message=new Message();
								message.what=1;
								handler.sendMessage(message);
							}
						};
						
						startTimer();//开始计时
						// Runs once after 1000 ms on the Timer's thread and posts what=1 to the
						// Handler.
						timer.schedule(timerTask1, 1000);//1秒后执行一次
					}else if (startMusicSend==2) {
						String s = "";
						// Logs the first ten bytes of the frame as unsigned values, so a frame
						// needs at least ten bytes.
						for (int i = 0; i < 10; i++) {
							s += "     "+(bytes[i] & 0xFF);
						}		
						
						// 更新mVisualizerView视图
						mVisualizerView.updateVisualizer(bytes);
						Log.e(TAG, "+FFT信号+=="+s);
						// 计算频谱中浮点能量值
						int N=bytes.length ;
						// Pairs of bytes are treated as real and imaginary parts, giving N/2
						// magnitudes, for example 512 for a 1024-byte frame.
						float[] magnitudes = new float[N / 2];
						for (int i = 0; i < N / 2; i++) {
							// 获取能量值
							magnitudes[i] = (float) Math.hypot(bytes[i * 2], bytes[i * 2 + 1]);
						}
						// The first strict maximum wins, so ties keep the lower bin, and an
						// all-zero frame gives index 0.
						int index=0;
						for (int i = 0; i <magnitudes.length; i++) {
							if ( magnitudes[i]>magnitudes[index]) { //获取最大值(峰值)
								index=i;	 
							}	
						}
						// The sampling rate arrives in millihertz, so dividing by 1000 gives
						// hertz; everything is integer math. Example: 1024 bytes at 44100 Hz with
						// peak bin 10 gives 441000 / 1024 = 430.
						float frequency = index *(samplingRate / 1000) / bytes.length;// 浮点频率值
						int fre = (int)frequency;// 转换成int 类型
						if (fre<0) {
							return;
						}
						if (fre> commandmax) {
							commandmax=fre;
						}
						if (fre<commandmin) {
							commandmin=fre;
						}
						
						// Folding then clamping keeps the value in 50..210: 430 % 256 = 174 stays
						// 174, while a raw 43 is raised to 50.
						fre = fre % 256;
						if (fre>210) {//是因为测试的时候识别不了峰值，所以给一个最大值
							fre=210;
						}else if (fre<50) {
							fre=50;
						}
						
						// sendCmd reads this on its next 50 ms tick and applies the hysteresis.
						command1=fre;										
					}			
				}
			}, rate/2, true, true);
		}
	}

	/**
	 * Same wiring as setupVisualizerFxAndUI, but with a VisualizerView2, a fixed 1024-sample
	 * capture and only waveform frames, each passed straight to the view.
	 */
	private void setupVisualizerFxAndUI3() { 
		// 创建一个MyVisualizerView2待添加到UI上
		mVisualizerView2 = new VisualizerView2(this);//波形
		mVisualizerView2.setLayoutParams(new ViewGroup.LayoutParams(Dp2Px(this, 300), Dp2Px(this,
				80)));
		mLinearLayout.addView(mVisualizerView2);
		if (mMediaPlayer != null) {
			int audioSessionId = mMediaPlayer.getAudioSessionId();// 获取audioSessionId	 
			mVisualizer = new Visualizer(audioSessionId);// 通过audioSessionId可以将Visualizer绑定到该播放器
			// 设置捕获大小(采样个数)
			mVisualizer.setCaptureSize(1024);
			int rate = Visualizer.getMaxCaptureRate();// 获取当前设备允许的最大捕获率
			mVisualizer.setDataCaptureListener(
					// 回调接口
					new Visualizer.OnDataCaptureListener() { 
				
				// 波形
				public void onWaveFormDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) 
				{			
					mVisualizerView2.updateVisualizer(bytes);
				}
				// 频谱
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes,int samplingRate) 
				{								
				
				}
			}, rate/2, true, false);
		}

		}
	
	
	/**
	 * Same wiring again, with a VisualizerFFTView and only FFT frames, each passed to that view,
	 * which draws and logs the bars.
	 */
	private void setupVisualizerFxAndUI11() { 
		// 创建一个MyVisualizerView待添加到UI上
		mVisualizerFFTView = new VisualizerFFTView(this);//频谱
		mVisualizerFFTView.setLayoutParams(new ViewGroup.LayoutParams(Dp2Px(this, 300), Dp2Px(this,
				80)));
		mLinearLayout.addView(mVisualizerFFTView);
		if (mMediaPlayer != null) {
			int audioSessionId = mMediaPlayer.getAudioSessionId();// 获取audioSessionId	 
			mVisualizer = new Visualizer(audioSessionId);// 通过audioSessionId可以将Visualizer绑定到该播放器
			// 设置捕获大小(采样个数)
			mVisualizer.setCaptureSize(1024);
			int rate = Visualizer.getMaxCaptureRate();// 获取当前设备允许的最大捕获率

			mVisualizer.setDataCaptureListener(
					// 回调接口
					new Visualizer.OnDataCaptureListener() { 
				// 波形
				public void onWaveFormDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) 
				{			
					
				}
				// 频谱
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes,int samplingRate) 
				{								
					mVisualizerFFTView.updateVisualizer(bytes);
				}
			}, rate/2, false, true);//二分之一采样 主要查看 频谱，第三个参数为false 也就是不采样波形
		}
  }
	
	
	/**
	 * Same analysis as setupVisualizerFxAndUI: arms the one-second delay, then maps each frame's
	 * peak bin to a folded frequency in command1.
	 */
	private void setupVisualizerFxAndUI2222() {
		mVisualizerView = new VisualizerView(this);//频谱
		mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(Dp2Px(this, 300), Dp2Px(this,
				80)));
		mLinearLayout.addView(mVisualizerView);
		if (mMediaPlayer != null) {
			int audioSessionId = mMediaPlayer.getAudioSessionId();// 获取audioSessionId	 
			mVisualizer = new Visualizer(audioSessionId);// 通过audioSessionId可以将Visualizer绑定到该播放器
			// 使用设备支持的最大捕获大小
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			int rate = Visualizer.getMaxCaptureRate();// 获取当前设备允许的最大捕获率
			mVisualizer.setDataCaptureListener(
					// 回调接口
					new Visualizer.OnDataCaptureListener() { 
				// 波形
				public void onWaveFormDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) 
				{
					long v = 0;
					// 将 bytes 中的数据全部取出来
					for (int i = 0; i < bytes.length; i++) { 
						v += Math.pow(bytes[i], 2);
					}
					// 振幅
					double amplitude = (double) v / bytes.length;
					double db = 10 * Math.log10(amplitude);
					
					
				}
				// 频谱
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes,int samplingRate) 
				{
					if (startMusicSend==0) {
						startMusicSend=1;
						
						timerTask1 =new TimerTask() {
							@Override
							public void run() {
								Message message=new Message();
								message.what=1;
								handler.sendMessage(message);
							}
						};
						
						startTimer();//开始计时
						timer.schedule(timerTask1, 1000);//1秒后执行一次
					}else if (startMusicSend==2) {
						// 更新mVisualizerView视图值
						String s = "";
						for (int i = 0; i < 10; i++) {
							s += "     "+(bytes[i] & 0xFF);
						}		
						mVisualizerView.updateVisualizer(bytes);
						// 计算频谱中浮点能量值
						int N=bytes.length ;
						float[] magnitudes = new float[N / 2];
						for (int i = 0; i < N / 2; i++) {
							// 获取能量值
							magnitudes[i] = (float) Math.hypot(bytes[i * 2], bytes[i * 2 + 1]);
						}
						int index=0;
						for (int i = 0; i <magnitudes.length; i++) {
							if ( magnitudes[i]>magnitudes[index]) { //获取最大值(峰值)
								index=i;	 
							}	
						}
						float frequency = index *(samplingRate / 1000) / bytes.length;// 浮点频率值
						int fre = (int)frequency;// 转换成int 类型
						if (fre<0) {
							return;
						}
						if (fre> commandmax) {
							commandmax=fre;
						}
						if (fre<commandmin) {
							commandmin=fre;
						}

						fre = fre % 256;
						if (fre>210) {//是因为测试的时候识别不了峰值，所以给一个最大值
							fre=210;
						}else if (fre<50) {
							fre=50;
						}

						command1=fre;									
					}			
				}
			}, rate/2, true, true);
		}
	}
	/**
	 * Rounds to the nearest pixel: 300 dp at density 2.0 gives 600.5, truncated to 600.
	 */
	private int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	

	/**
	 * view可视化表现类
	 */
	 class VisualizerView extends View {
		/**
		 * Bar heights from the last frame, one byte per bar; null until the first frame arrives,
		 * and onDraw draws nothing until then.
		 */
		private byte[] mBytes;
		private float[] mPoints;
		private Rect mRect = new Rect();
		private Paint mForePaint = new Paint();
		/**
		 * Number of bars drawn; the frame must supply 2 * 48 = 96 bytes for the loop in
		 * updateVisualizer.
		 */
		private int mSpectrumNum = 48;
		private boolean mFirst = true;

		public VisualizerView(Context context) {
			super(context);
			init();
		}

		private void init() {
			mBytes = null;
			// paint绘制时属性设置
			mForePaint.setStrokeWidth(8f); // 绘制线宽度
			mForePaint.setAntiAlias(true); // 是否抗锯齿（让显示效果更平滑）
			mForePaint.setColor(Color.rgb(0, 128, 255)); // 绘制颜色
			
		}
		/**
		 * 更新视图
		 * @param fft
		 */
		public void updateVisualizer(byte[] fft) {
			if (mFirst) {
				mFirst = false;
			}
			// The model array has one entry per frequency bin plus one; only the first 48 entries
			// are filled and drawn.
			byte[] model = new byte[fft.length / 2 + 1];
			model[0] = (byte) Math.abs(fft[0]);
			for (int i = 2, j = 1; j < mSpectrumNum; ) {     
				// Magnitudes can reach about 181, which wraps when cast to a byte, for example 181
				// becomes -75; onDraw later maps such negative values to 127.
				model[j] = (byte) Math.hypot(fft[i], fft[i + 1]);//由实部和虚部计算幅值
				i += 2;
				j++;
			}

			mBytes = model;
			// 重绘
			invalidate();
		}

		// 重写OnDraw()
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (mBytes == null) {
				return;
			}

			// The points array grows only when needed and is reused between draws.
			if (mPoints == null || mPoints.length < mBytes.length * 4) {
				mPoints = new float[mBytes.length * 4];
			}

			mRect.set(0, 0, getWidth(), getHeight());

			for (int i = 0; i < mSpectrumNum  ; i++) {
				// Negative entries are treated as full height, so bars are drawn at most 127
				// pixels tall.
				if (mBytes[i] < 0) { 
					mBytes[i]=127;
				}
				// Each bar is centred in an equal slot, for example a 960-pixel width gives
				// 20-pixel slots and bar 3 at x = 70.
				int xi = mRect.width() / mSpectrumNum * i + mRect.width() / mSpectrumNum / 2;	
				mPoints[i * 4] = xi;	
				mPoints[i * 4 + 1] = mRect.height() ;	
				mPoints[i * 4 + 2] = xi;
				// Bars rise from the bottom edge by their value in raw pixels, not scaled to the
				// view height.
				mPoints[i * 4 + 3] = mRect.height() - mBytes[i];	
			}		
			canvas.drawLines(mPoints, mForePaint);
		}
	}

	/**
	 * view可视化表现类
	 */
	 class VisualizerView2 extends View {
		/**
		 * Draws the waveform as a polyline joining consecutive samples across the full width.
		 */
		private byte[] mBytes;//存放音频波形数据
		private float[] mPoints;
		private Rect mRect = new Rect();
		private Paint mForePaint = new Paint();

		public VisualizerView2(Context context) {
			super(context);
			init();
		}
		private void init() {
			mBytes = null;
			// paint绘制时属性设置
			mForePaint.setStrokeWidth(1f); // 绘制线宽度
			mForePaint.setAntiAlias(true); // 是否抗锯齿（让显示效果更平滑）
			mForePaint.setColor(Color.GREEN); // 绘制颜色
			
		}

		/**
		 * 更新视图
		 * @param fft
		 */
		public void updateVisualizer(byte[] fft) {			
			// Keeps the caller's array rather than a copy, and invalidate schedules onDraw on the
			// UI thread.
			mBytes = fft;	
			invalidate();// 重绘
		}

		// 重写OnDraw()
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
				// Samples are spread evenly, so sample i sits at i/(n-1) of the width and the last
				// one touches the right edge.
				mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
				// Adding 128 and casting back to a byte turns the unsigned sample into a signed
				// offset around zero, which is then scaled to half the height. Example: height 160
				// and offset 64 give y = 80 + 64 * 80 / 128 = 120.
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
	 * view可视化表现类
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
			// paint绘制时属性设置
			mForePaint.setStrokeWidth(8f); // 绘制线宽度
			mForePaint.setAntiAlias(true); // 是否抗锯齿（让显示效果更平滑）
			mForePaint.setColor(Color.rgb(0, 128, 255)); // 绘制颜色
		}
		/**
		 * 更新视图
		 * @param fft
		 */
		public void updateVisualizer(byte[] fft) {
			// Same bin-to-magnitude conversion as VisualizerView, followed by a log line of the 48
			// values.
			byte[] model = new byte[fft.length / 2 + 1];
			model[0] = (byte) Math.abs(fft[0]);
			
		
			for (int i = 2, j = 1; j < mSpectrumNum; ) {     
				model[j] = (byte) Math.hypot(fft[i], fft[i + 1]);//由实部和虚部计算幅值
				i += 2;
				j++;
			}
			mBytes = model;
			
			String s = "";
			// Pads each value with fewer spaces the more digits it has, so the logged columns stay
			// aligned.
			for (int i = 0; i < 48; i++) {

				if ((mBytes[i] & 0xFF)>=0&&(mBytes[i] & 0xFF)<10) {
					s += "     "+(mBytes[i] & 0xFF);
				}else if ((mBytes[i] & 0xFF)>=10&&(mBytes[i] & 0xFF)<100) {
					s += "    "+(mBytes[i] & 0xFF);
				}else if ((mBytes[i] & 0xFF)>=100) {
					s += "   "+(mBytes[i] & 0xFF);
				}
			}

			Log.e(TAG, "波形信号22+=="+s);
			
			invalidate();// 重绘
		}

		// 重写OnDraw()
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

			for (int i = 0; i < mSpectrumNum  ; i++) {

				// As in VisualizerView, wrapped magnitudes are drawn at 127 pixels.
				if (mBytes[i] < 0) { 
					mBytes[i]=127;
				}
				int xi = mRect.width() / mSpectrumNum * i + mRect.width() / mSpectrumNum / 2;	
				mPoints[i * 4] = xi;	
				mPoints[i * 4 + 1] = mRect.height() ;	
				mPoints[i * 4 + 2] = xi;
				mPoints[i * 4 + 3] = mRect.height() - mBytes[i];
			}
			canvas.drawLines(mPoints, mForePaint);

		}
	}
	
	
	/**
	 * 开启定时器
	 */
	private void startTimer(){
		// Recreates the Timer only after stopTimer has nulled it; an existing Timer is kept.
		if(timer == null){
			timer = new Timer();
		}
		
		
	}
	/**
	 * 停止定时器
	 */
	private void stopTimer(){
		// Cancelling the Timer discards its scheduled tasks; both fields are nulled so startTimer
		// can build a new Timer later.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if (timerTask1 !=null) {
			timerTask1.cancel();
			timerTask1=null;
		}
	}

}
