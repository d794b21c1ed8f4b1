package com.pridevia.link.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevia.link.AppStart;
import com.pridevia.link.R;
import com.pridevia.link.activity.PlayGameActivity;
import com.pridevia.link.utils.Common;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;


import leaderboard.LeaderboardServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = LeaderboardServer.start(0);
		IntegralManage.server = "http://127.0.0.1:" + server.getAddress().getPort();
		AppStart.splash();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	@Test
	public void endlessScoreIsSubmittedAndListed() throws Exception {
		final PlayGameActivity play = Robolectric.buildActivity(PlayGameActivity.class,
				intent(PlayGameActivity.class).putExtra("model", 3).putExtra("level", 1)).setup().get();
		final ViewGroup board = (ViewGroup) play.findViewById(R.id.mylayout);
		AppStart.waitFor(() -> board.getChildCount() > 0);
		play.score = 0;
		play.gameOver();
		ShadowDialog.getLatestDialog().findViewById(R.id.subscore).performClick();
		assertEquals("您的分数为0，不能提交", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(play).getNextStartedActivity());

		play.score = 120;
		play.gameOver();
		ShadowDialog.getLatestDialog().findViewById(R.id.subscore).performClick();
		Intent next = shadowOf(play).getNextStartedActivity();
		assertEquals("100013236", next.getStringExtra("gameid"));
		final Activity submit = Robolectric.buildActivity(ScoreSubmit.class, next).setup().get();
		assertEquals("120分", ((TextView) submit.findViewById(R.id.submit_score)).getText().toString());
		EditText name = (EditText) submit.findViewById(R.id.submit_name);
		submit.findViewById(R.id.submit_btn).performClick();
		assertEquals("请输入您的名字", ShadowToast.getTextOfLatestToast());
		name.setText("小明");
		submit.findViewById(R.id.submit_btn).performClick();
		AppStart.waitFor(submit::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", Common.sharedPreferences.getString("userName", ""));
		IntegralManage.submitScore("100013236", "阿强", "300");

		Activity checkList = Robolectric.buildActivity(CheckList.class,
				intent(CheckList.class).putExtra("gameid", "100013236")).setup().get();
		final ListView list = (ListView) checkList.findViewById(R.id.listview);
		checkRows(list, null);
		checkList.findViewById(R.id.weekbt).performClick();
		checkRows(list, list.getAdapter());
		checkList.findViewById(R.id.monthbt).performClick();
		checkRows(list, list.getAdapter());
	}

	// 等到新的列表出现：最好的在前；玩家编号按首次提交顺序，头像为编号 % 12，玩家自己的行高亮
	private static void checkRows(final ListView list, final ListAdapter old) throws Exception {
		AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
		ListAdapter a = list.getAdapter();
		assertEquals(2, a.getCount());
		View top = a.getView(0, null, list), mine = a.getView(1, null, list);
		assertEquals("阿强", ((TextView) top.findViewById(R.id.username)).getText().toString());
		assertNull(top.findViewById(R.id.userbg).getBackground());
		assertEquals("120分", ((TextView) mine.findViewById(R.id.userscore)).getText().toString());
		assertEquals(R.drawable.constellation_small_2,
				shadowOf(mine.findViewById(R.id.usericon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_cur,
				shadowOf(mine.findViewById(R.id.userbg).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aLateReplyForAnEarlierPeriodLeavesTheChosenList() throws Exception {
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		slow.setSoTimeout(30000);
		IntegralManage.server = "http://127.0.0.1:" + slow.getLocalPort();
		Activity checkList = Robolectric.buildActivity(CheckList.class,
				intent(CheckList.class).putExtra("gameid", "100013236")).setup().get();
		Socket day = slow.accept();// the day list is asked for, not yet answered
		IntegralManage.server = "http://127.0.0.1:" + server.getAddress().getPort();
		checkList.findViewById(R.id.weekbt).performClick();
		final ListView list = (ListView) checkList.findViewById(R.id.listview);
		AppStart.waitFor(() -> list.getAdapter() != null);
		slow.close();
		day.close();// the day request fails now
		for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, checkList.findViewById(R.id.msgtxt).getVisibility());
		assertNotNull(list.getAdapter());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void failuresAreReported() throws Exception {
		assertThrows(JSONException.class, () -> HttpUtils.getListScore("<html>"));
		server.stop(0);
		Activity checkList = Robolectric.buildActivity(CheckList.class,
				intent(CheckList.class).putExtra("gameid", "100013236")).setup().get();
		final TextView msg = (TextView) checkList.findViewById(R.id.msgtxt);
		AppStart.waitFor(() -> msg.getVisibility() == View.VISIBLE);

		Intent i = intent(ScoreSubmit.class).putExtra("score", "50").putExtra("gameid", Common.gameid);
		Common.sharedPreferences.edit().putString("userName", "小明").commit();
		final Activity submit = Robolectric.buildActivity(ScoreSubmit.class, i).setup().get();
		assertEquals("小明", ((EditText) submit.findViewById(R.id.submit_name)).getText().toString());
		submit.findViewById(R.id.submit_btn).performClick();
		AppStart.waitFor(() -> "提交失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());
	}
}
