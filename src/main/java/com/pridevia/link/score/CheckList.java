/*
 * Shows a score ranking for one game. It is fetched per period on a background thread and handed
 * to the main thread through a Handler. onCreate builds the views, loads the settings-panel
 * animations, then starts the day request; each period radio button later repeats this with its
 * own dialog, thread and handler. Replies carry the button id in what, so MyHandle can drop one
 * whose button is no longer checked, and otherwise shows rows through SimpleAdapter or an
 * empty-state message. A settings panel toggles music and sound and saves both to
 * Common.sharedPreferences, while lifecycle callbacks keep the music service in step with
 * Common.isInCheckList.
 */
package com.pridevia.link.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevia.link.R;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.MusicService;
import com.mobclick.android.MobclickAgent;

public class CheckList extends Activity implements View.OnClickListener {

	private ListView list;
	private RadioButton day;
	private RadioButton month;
	private RadioButton all;
	/**
	 * Assigned only by the period buttons; the first request in onCreate uses a local handler of
	 * the same name.
	 */
	private MyHandle handle;
	private Button musicbtn;
	private Button soundbtn;
	
	/**
	 * Replaced on every period click, and the handler dismisses whichever dialog this field holds
	 * when a reply arrives.
	 */
	private ProgressDialogManage pdm;
	/**
	 * Login name read from preferences; the ranking row whose player equals it is highlighted.
	 */
	private String username;
	private String gameid;
	private TextView msgtxt;
	private LinearLayout settingLayout, settingbtn;
	private ImageView set,settingiv;
	private Animation rotateAnim;
    private Animation tansAnim;
    private Animation tansBackAnim;
    /**
     * True while the settings panel is shown; flipped on each settings tap.
     */
    private boolean open;
    private ImageButton backbt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show);
		initUI();
		// findView has to run before setListener, which attaches listeners to the views it binds
		// and restyles them.
		findView();
		loadAnim();
		setListener();
		// The handler keeps a reply only if the button named in its what is checked, and the first
		// request is tagged daybt, so day must be checked here.
		day.setChecked(true);

		if(Common.sharedPreferences!=null){
			username=Common.sharedPreferences.getString("userName", "");
		}
		
		// Sent with every period request, including those started later from the radio buttons.
		gameid = getIntent().getStringExtra("gameid");
		pdm = new ProgressDialogManage(CheckList.this);
		pdm.createProgressDialog(null, "正在加载中...");
		MyHandle handle = new MyHandle();
		Thread thread = new Thread(new Runnable() {

			public void run() {
				Message m = new Message();
				m.what = R.id.daybt;// the handler drops it once another period is chosen
				try {
					// The result goes to the handler as obj. Any exception, including parsing,
					// sends a null obj and shows msgtxt.
					String respondStr = IntegralManage.checkList(gameid, "day");
					Score users = HttpUtils.getListScore(respondStr);
					m.obj = users;
				} catch (Exception e) {
					m.obj = null;
				}
				handle.sendMessage(m);
			}
		});
		thread.start();
	}
	private void setListener(){
		settingbtn.setOnClickListener(this);
		musicbtn.setOnClickListener(this);
		soundbtn.setOnClickListener(this);
		backbt.setOnClickListener(this);
		// The panel starts hidden, so the first settings tap, with open still false, slides it in.
		settingLayout.setVisibility(View.INVISIBLE);
		// Button images mirror the saved flags in Common when the screen opens.
		if (Common.sound) {
			soundbtn.setBackgroundResource(R.drawable.sound);
		} else {
			soundbtn.setBackgroundResource(R.drawable.sound_no);
		}
		if (Common.music) {
			musicbtn.setBackgroundResource(R.drawable.music);
		} else {
			musicbtn.setBackgroundResource(R.drawable.music_no);
		}
	}
	/**
	 * 加载动画资源
	 * **/
	private void loadAnim(){
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_action);
		rotateAnim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.linear_interpolator));
		// Slides the panel up from one own height below into place; tansBackAnim moves it back
		// down. Both last 500 ms.
		tansAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		tansAnim.setDuration(500);
		tansBackAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		tansBackAnim.setDuration(500);
	}
	/**
	 * 绑定视图
	 * **/
	private void findView(){
		settingbtn = (LinearLayout) findViewById(R.id.s_settingbtn); 
		settingiv=(ImageView)findViewById(R.id.s_settingiv);
		settingLayout = (LinearLayout) findViewById(R.id.s_settingLayout);
		soundbtn = (Button) findViewById(R.id.s_soundbtn);
		musicbtn = (Button) findViewById(R.id.s_musicbtn);
		backbt=(ImageButton)findViewById(R.id.s_backbt);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.s_backbt:
			// Clearing isInCheckList before finish keeps onStop from stopping the music, so
			// leaving by this button leaves the music service running.
			Common.isInCheckList=false;
			finish();
			break;
		case R.id.s_musicbtn:
        	// commit writes the flag synchronously before domusic starts or stops the service to
        	// match it.
        	Common.music = !Common.music;
            //需要保存
            SharedPreferences.Editor musicEditor = Common.sharedPreferences.edit();
            musicEditor.putBoolean("music",Common.music);
            musicEditor.commit();
            domusic();
            if (Common.music) {
                musicbtn.setBackgroundResource(R.drawable.music);
            } else {
                musicbtn.setBackgroundResource(R.drawable.music_no);
            }
			break;
		case R.id.s_soundbtn:
        	// Sound only changes the saved flag and the button image; no service is started or
        	// stopped for it.
        	Common.sound = !Common.sound;
        	SharedPreferences.Editor soundEditor = Common.sharedPreferences.edit();
        	soundEditor.putBoolean("sound", Common.sound);
        	soundEditor.commit();
        	if(Common.sound){
        		soundbtn.setBackgroundResource(R.drawable.sound);
        	}else{
        		soundbtn.setBackgroundResource(R.drawable.sound_no);
        	}
			break;
		case R.id.s_settingbtn:
			settingiv.startAnimation(rotateAnim);
			open = !open;
			if (open) {
				settingLayout.startAnimation(tansAnim);
				settingLayout.setVisibility(View.VISIBLE);
			} else {
				settingLayout.startAnimation(tansBackAnim);
				settingLayout.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
		
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.daybt:
				pdm.disProgressDialog();// an earlier request's dialog
				pdm = new ProgressDialogManage(CheckList.this);
				pdm.createProgressDialog(null, "正在加载中...");
				// A fresh handler each time; a reply from an earlier request is dropped unless its
				// period is still the one selected.
				handle = new MyHandle();// 创建全局message handler通信对象
				Thread thread = new Thread(new Runnable() {

					public void run() {
						Message m = new Message();
						m.what = R.id.daybt;
						try {
							String respondStr = IntegralManage.checkList(gameid,
									"day");
							Score users = HttpUtils.getListScore(respondStr);
							m.obj = users;
						} catch (Exception e) {
							m.obj = null;
						}
						handle.sendMessage(m);
					}
				});
				thread.start();
				break;
			// weekbt requests the "month" period and monthbt below requests "all"; what carries
			// the button id that the handler checks against the current selection.
			case R.id.weekbt:
				pdm.disProgressDialog();
				pdm = new ProgressDialogManage(CheckList.this);
				pdm.createProgressDialog(null, "正在加载中...");
				handle = new MyHandle();// 创建全局message handler通信对象
				Thread thread2 = new Thread(new Runnable() {

					public void run() {
						Message m = new Message();
						m.what = R.id.weekbt;
						try {
							String respondStr = IntegralManage.checkList(gameid,
									"month");
							Score users = HttpUtils.getListScore(respondStr);
							m.obj = users;
						} catch (Exception e) {
							m.obj = null;
						}
						handle.sendMessage(m);
					}
				});
				thread2.start();
				break;
			case R.id.monthbt:
				pdm.disProgressDialog();
				pdm = new ProgressDialogManage(CheckList.this);
				pdm.createProgressDialog(null, "正在加载中...");
				handle = new MyHandle();// 创建全局message handler通信对象
				Thread thread3 = new Thread(new Runnable() {

					public void run() {
						Message m = new Message();
						m.what = R.id.monthbt;
						try {
							String respondStr = IntegralManage.checkList(gameid,"all");
							Score users = HttpUtils.getListScore(respondStr);
							m.obj = users;
						} catch (Exception e) {
							m.obj = null;
						}
						handle.sendMessage(m);
					}
				});
				thread3.start();
				break;
			default:
				break;
			}

		}
	};

	private void initUI() {
		msgtxt = (TextView) findViewById(R.id.msgtxt);
		list = (ListView) findViewById(R.id.listview);
		day = (RadioButton) findViewById(R.id.daybt);
		month = (RadioButton) findViewById(R.id.weekbt);
		all = (RadioButton) findViewById(R.id.monthbt);
		day.setOnClickListener(onClickListener);
		month.setOnClickListener(onClickListener);
		all.setOnClickListener(onClickListener);
	}

	private int current = 1;
	private boolean isAdd = false;
	
	private int select_width, select_height;
	private int firstLeft;
	private int startLeft;

	/**
	 * Turns one Score reply into rows; row position reads the same index from the mask, player,
	 * area and score arrays.
	 */
	private class SimpleAdapter extends BaseAdapter {
		private int[] ids = { R.drawable.constellation_small_1,
				R.drawable.constellation_small_2, R.drawable.constellation_small_3,
				R.drawable.constellation_small_4, R.drawable.constellation_small_5,
				R.drawable.constellation_small_6, R.drawable.constellation_small_7,
				R.drawable.constellation_small_8, R.drawable.constellation_small_9,
				R.drawable.constellation_small_10,
				R.drawable.constellation_small_11,
				R.drawable.constellation_small_12 };
		private LayoutInflater mInflater;
		private Score users;

		public SimpleAdapter(Context context, Score users) {
			this.mInflater = LayoutInflater.from(context);
			this.users = users;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		public int getCount() {
			if (users == null) {
				return 0;
			} else {
				// Row count comes from users.count, and each array in users is read up to that index.
				return users.count;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_double_item,
						null);
				holder = new ViewHolder();
				holder.mask = (TextView) convertView.findViewById(R.id.mask);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.userarea = (TextView) convertView
						.findViewById(R.id.userarea);
				holder.userscore = (TextView) convertView
						.findViewById(R.id.userscore);
				holder.usericon = (ImageButton) convertView
						.findViewById(R.id.usericon);
				holder.userbg = (LinearLayout) convertView
						.findViewById(R.id.userbg);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.mask.setText(users.mask[position]);
			holder.username.setText(users.player[position]);
			holder.userarea.setText(users.area[position]);
			holder.userscore.setText(users.score[position] + "分");
			
			// 根据mask选择头像
			int select = 0;
			// The avatar index is the mask number mod 12. For example, mask "25" gives 1 and so
			// constellation_small_2, while a null or empty mask uses index 0.
			String str = users.mask[position];
			if (str != null && !"".equals(str)) {
				select = Integer.parseInt(str) % 12;
			}

			holder.usericon.setBackgroundResource(ids[select]);
			
			// Both branches are needed because cells are recycled; without clearing the
			// background, a highlight would carry over to another player's row.
			if(username.equals(users.player[position])){
				holder.userbg.setBackgroundResource(R.drawable.bg_cur);
			}else{
				holder.userbg.setBackgroundDrawable(null);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mask;
			TextView username;
			TextView userarea;
			TextView userscore;
			ImageButton usericon;
			LinearLayout userbg;
			
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the creating thread's looper; both creation
	 * sites run on the main thread.
	 */
	class MyHandle extends Handler {

		/**
		 * Runs on the main thread. A reply for a period other than the selected one is dropped.
		 * The dialog is dismissed first. A null obj empties the list and shows the message;
		 * otherwise a new adapter wraps the obj.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!((RadioButton) findViewById(msg.what)).isChecked())
				return;
			pdm.disProgressDialog();
			if (msg.obj == null) { 
				msgtxt.setVisibility(View.VISIBLE);
				list.setAdapter(null);
			} else {
				msgtxt.setVisibility(View.GONE);
				list.removeAllViewsInLayout();
				list.setAdapter(new SimpleAdapter(CheckList.this, (Score) msg.obj));
				
			}
		}

	}

	// 修改第一名
	private void changeTop(RelativeLayout relativeLayout) {
		// Records the size of the view tagged "first" and its left edge in its grandparent's
		// coordinates by adding the parent's left. For example, left 10 inside a parent at 40
		// gives 50.
		ImageView iv = (ImageView) relativeLayout.findViewWithTag("first");
		select_width = iv.getWidth();
		select_height = iv.getHeight();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				select_width, select_height);
		lp.leftMargin = iv.getLeft()
				+ ((RelativeLayout) iv.getParent()).getLeft();
		lp.topMargin = iv.getTop() + ((RelativeLayout) iv.getParent()).getTop();
		firstLeft = iv.getLeft() + ((RelativeLayout) iv.getParent()).getLeft();
	}
	/**
	 * Back clears isInCheckList and finishes, like the back button, then returns false; any other
	 * key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 按下键盘上返回按钮

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			//不需要先确认，直接退出
			Common.isInCheckList=false;
			finish();

		} else {

			return super.onKeyDown(keyCode, event);

		}
		return false;

	}
	/**
	 * Starts or stops MusicService to match Common.music; called after a music toggle and on
	 * restart.
	 */
	private void domusic() {
		if (Common.music) {
			Intent intent = new Intent(this, MusicService.class);
			startService(intent);
		} else {
			Intent intent = new Intent(this, MusicService.class);
			stopService(intent);
		}
	}
	
	private void stopmusic() {
			Intent intent = new Intent(this, MusicService.class);
			stopService(intent);
	}
	
	
	/**
	 * After onStop has stopped the music, coming back restarts it when music is enabled and marks
	 * the screen active again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		domusic();
		Common.isInCheckList=true;
	}

	/**
	 * Sets the flag that onStop tests later.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Common.isInCheckList=true;
	}

	

	@Override
	protected void onStop() {
		super.onStop();
		if(Common.isInCheckList){
			stopmusic();
			Common.isInCheckList=false;
		}
		
	}

	/**
	 * Paired with the MobclickAgent.onPause call in onPause, which runs before super.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
