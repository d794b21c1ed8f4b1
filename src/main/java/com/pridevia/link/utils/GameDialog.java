/*
 * Builds and shows the end-of-round dialog for PlayGameActivity. showDialog inflates
 * R.layout.dialog, wires the back, restart and next buttons to the activity's exitGame,
 * restartGame and nextLevel, then hides or fills sections according to the win flag and the
 * "model" entry in the map. A win shows time and combo, plus the score in endless mode or stars by
 * rating otherwise. A loss in endless mode shows the current and history score and a submit button
 * that opens ScoreSubmit with the score.
 */
package com.pridevia.link.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridevia.link.R;
import com.pridevia.link.activity.PlayGameActivity;
import com.pridevia.link.score.ScoreSubmit;
import com.pridevia.link.view.ImageNumberView;

import java.util.Map;

public class GameDialog{

	/**
	 * Reassigned on every showDialog call; the key handler and all button listeners dismiss
	 * whatever dialog this field currently holds.
	 */
	private Dialog dialog;
	private Animation scoreNumberAnim;
	private Animation levelNumberAnim;
	private Animation timeNumberAnim;
	private Animation comboNumberAnim;
	private PlayGameActivity playGame;
	private Context context;

	public GameDialog(Context context) {
		this.context = context;
		// The cast throws ClassCastException unless the context is a PlayGameActivity.
		this.playGame = (PlayGameActivity) context;
	}


	/**
	 * win true shows the win layout and false shows the lose layout. map must hold "model", plus
	 * "time", "combo" and "level"/"rating" on a win, and "score"/"historyScore" in endless mode. A
	 * missing key throws NullPointerException.
	 */
	public void showDialog(final Context context,boolean win,final Map<String ,Object>map){
		final PlayGameActivity play = (PlayGameActivity) context;

		// Back dismisses the dialog and finishes the activity passed to showDialog; Search returns
		// true so it is consumed; every other key uses the default handling.
		dialog = new Dialog(context, R.style.dimDialog){

				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						GameDialog.this.dialog.dismiss();
						play.finish();
						return false;
					}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
							return true;
						}
					return super.onKeyDown(keyCode, event);
				}
			};

		dialog.setContentView(R.layout.dialog);
		dialog.show();

		final ImageNumberView timeNumber = (ImageNumberView) dialog.findViewById(R.id.timenumber_dailog);
		final ImageNumberView scoreNumber = (ImageNumberView) dialog.findViewById(R.id.score_dailog);
		final ImageNumberView comboNumber = (ImageNumberView) dialog.findViewById(R.id.maxcombo_dailog);
		ImageView result = (ImageView) dialog.findViewById(R.id.resultiv);
		ImageView star2 = (ImageView) dialog.findViewById(R.id.stariv2);
		ImageView star3 = (ImageView) dialog.findViewById(R.id.stariv3);
		LinearLayout starLayout = (LinearLayout) dialog.findViewById(R.id.starLayout);
		LinearLayout resultLayout = (LinearLayout) dialog.findViewById(R.id.resultLayout);
		LinearLayout comboLayout  = (LinearLayout) dialog.findViewById(R.id.comboLayout);
		LinearLayout scoreLayout = (LinearLayout) dialog.findViewById(R.id.scoreLayout);
		ImageButton backBtn = (ImageButton) dialog.findViewById(R.id.backbtn_dialog);
		ImageButton restartBtn = (ImageButton) dialog.findViewById(R.id.restartbtn_dialog);
		ImageButton nextBtn = (ImageButton) dialog.findViewById(R.id.nextbtn_dialog);
		ImageView resultIcon = (ImageView) dialog.findViewById(R.id.resulticon);

		final LinearLayout historyLayout = (LinearLayout) dialog.findViewById(R.id.historyscoreLayout);
		ImageNumberView history = (ImageNumberView) dialog.findViewById(R.id.historyscore_dailog);
		ImageButton subScore = (ImageButton) dialog.findViewById(R.id.subscore);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The button listeners call the activity given to the constructor, not the context
				// argument.
				playGame.exitGame();
			}
		});

		restartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				playGame.restartGame();


			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				playGame.nextLevel();
			}
		});

		if(win){
			// A win hides the lose image and the history row in every mode.
			result.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
			resultIcon.setImageResource(R.drawable.winicon);
			// The same score digit bitmaps draw time, combo and, in endless mode, the score.
			Bitmap[] timeBit = GameImage.getInstand().score;
			timeNumber.setMyBitmap(timeBit);
			timeNumber.setText(map.get("time").toString());
			comboNumber.setMyBitmap(timeBit);
			comboNumber.setText(map.get("combo").toString());

			// The Integer is unboxed and compared as an int against Common.MODEL_ENDLESS, so this
			// is a value comparison, not a reference comparison.
			if((Integer)map.get("model") == Common.MODEL_ENDLESS){
				scoreNumber.setMyBitmap(timeBit);
				scoreNumber.setText(map.get("score").toString());
				starLayout.setVisibility(View.GONE);
			}else{
				// With GUANKA at 30, level 30 hides the next button and level 29 keeps it.
				if((Integer)map.get("level")>=Common.GUANKA)
					nextBtn.setVisibility(View.GONE);
				
				scoreLayout.setVisibility(View.GONE);

				// 按星级隐藏多余的星星
				switch((Integer)map.get("rating")){
					case 3:
						break;
					case 2:
						star3.setVisibility(View.GONE);
						break;
					case 1:
						star2.setVisibility(View.GONE);
						star3.setVisibility(View.GONE);
						break;
				}
			}

		}else{
			// A loss always hides the stars, the result row, the next button and the combo row,
			// whatever the mode.
			resultIcon.setImageResource(R.drawable.loseicon);
			result.setImageResource(R.drawable.lose);
			starLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			comboLayout.setVisibility(View.GONE);
			if((Integer)map.get("model") == Common.MODEL_ENDLESS){
				// The endless loss view shows both the current score and the stored history score,
				// and it makes the submit button visible.
				final Bitmap[] timeBit = GameImage.getInstand().score;
				scoreNumber.setMyBitmap(timeBit);
				history.setMyBitmap(timeBit);
				history.setText(map.get("historyScore").toString());
				scoreNumber.setText(map.get("score").toString());
				scoreLayout.setVisibility(View.VISIBLE);
				result.setVisibility(View.GONE);
				historyLayout.setVisibility(View.VISIBLE);
				subScore.setVisibility(View.VISIBLE);

				subScore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The score is read from the map when the button is clicked, so the map
						// entry must still be an Integer at that point.
						int myScore = (Integer) map.get("score");
						// A zero score only shows a short toast, and the dialog stays open.
						if(myScore == 0){
							Toast.makeText(context, "您的分数为0，不能提交", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent();
							// The score travels as a String, for example 1250 becomes "1250",
							// together with the fixed game id.
							intent.putExtra("score", myScore+"");
							intent.putExtra("gameid", Common.gameid);
							// ScoreSubmit is started from the context passed to showDialog; the
							// dialog is then dismissed and the game exits through the
							// constructor's activity.
							intent.setClass(context, ScoreSubmit.class);
							context.startActivity(intent);
							dialog.dismiss();
							playGame.exitGame();
						}
					}
				});
			}else{
				// A non-endless loss hides both score rows, leaving the lose image, the icon and
				// the back and restart buttons.
				historyLayout.setVisibility(View.GONE);
				scoreLayout.setVisibility(View.GONE);
			}
		}

	}
}
