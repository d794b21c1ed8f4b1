/*
 * Fills each cell of a level grid from a list of LevelInfo. A cell shows the level number drawn
 * with bitmaps, then either a lock or zero to three stars, and it opens the game when tapped. The
 * mode passed to setModel decides which progress is read: stage-mode (闯关) or daily-mode (天天).
 * Progress comes from shared static state in Common: a count of cleared levels and a per-level
 * rating array. Tapping an open level stops the menu music service and starts PlayGameActivity
 * with the mode and level as extras.
 */
package com.pridevia.link.adapater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pridevia.link.R;
import com.pridevia.link.activity.PlayGameActivity;
import com.pridevia.link.info.LevelInfo;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.GameImage;
import com.pridevia.link.utils.MusicService;
import com.pridevia.link.view.ImageNumberView;

import java.util.List;

public class LevelitemAdapater extends BaseAdapter {
	private Context mContext;
	private List<LevelInfo> levelInfolist;
	/**
	 * Digit images taken from the GameImage singleton; every inflated cell's number view draws
	 * with this same array.
	 */
	private Bitmap[] myBitmap;
	/**
	 * Compared with Common.MODEL_CLASS and Common.MODEL_TIME. Any other value leaves the stars and
	 * lock as they already were and attaches no click listener.
	 */
	private int model;
	public LevelitemAdapater(Context mContext,
			List<LevelInfo> levelInfolist) {

		this.mContext = mContext;
		this.levelInfolist = levelInfolist;
		myBitmap=GameImage.getInstand().guanka;
	}
	
    /**
     * Does not refresh the list, so cells already drawn change only when getView runs for them
     * again.
     */
    public void setModel(int model) {
		this.model = model;
	}
	// 菜单项数量
	@Override
	public int getCount() {

		return levelInfolist.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the LevelInfo; a caller that needs the level must index
		// levelInfolist.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		final LevelInfo gameinfo = levelInfolist.get(position);
		// Level ids are 1-based: the rating arrays below are read at level-1, so level 1 reads
		// index 0.
		final int level=gameinfo.getLevleid();
		ViewHolder holder;
	        // Only a new cell is inflated and has its child views looked up; a recycled cell
	        // brings back its ViewHolder through the tag.
	        if (convertView == null){
	            holder = new ViewHolder();
	            convertView = LayoutInflater.from(mContext).inflate(
	                            R.layout.levelitem, null);
	                    holder.ib=(ImageButton) convertView.findViewById(R.id.levelbutton);
	                    holder.levelnums=(ImageNumberView) convertView.findViewById(R.id.levelnums);
	                    // Set once here because the holder keeps the same number view for as long
	                    // as the cell lives.
	                    holder.levelnums.setMyBitmap(myBitmap);
	                    holder.star1=(ImageView) convertView.findViewById(R.id.star1);
	                    holder.star2=(ImageView) convertView.findViewById(R.id.star2);
	                    holder.star3=(ImageView) convertView.findViewById(R.id.star3);
	                    holder.levellock=(ImageView) convertView.findViewById(R.id.levellock);
	                    
	                    convertView.setTag(holder);
	        } else{
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        holder.levelnums.setText(level+"");
	        //设置星星显示
	        switch (model) {
	        // A level is open when it is at most one past the cleared count. With class_leveled 3,
	        // levels 1 to 4 are open and level 4 reads classRatings[3]. Ratings 1 to 3 show that
	        // many stars and 0 shows none; every open level hides the lock, and level 5 shows it.
	        case Common.MODEL_CLASS:
	        	//闯关模式
					if(level<Common.class_leveled+2){
							//已完成的关卡
					if(Common.classRatings[level-1]==1){
						holder.star1.setVisibility(View.VISIBLE);
						holder.star2.setVisibility(View.GONE);
						holder.star3.setVisibility(View.GONE);
						holder.levellock.setVisibility(View.GONE);
					}else if(Common.classRatings[level-1]==2){
						holder.star1.setVisibility(View.VISIBLE);
						holder.star2.setVisibility(View.VISIBLE);
						holder.star3.setVisibility(View.GONE);
						holder.levellock.setVisibility(View.GONE);
					}else if(Common.classRatings[level-1]==3){
						holder.star1.setVisibility(View.VISIBLE);
						holder.star2.setVisibility(View.VISIBLE);
						holder.star3.setVisibility(View.VISIBLE);
						holder.levellock.setVisibility(View.GONE);
					}else if(Common.classRatings[level-1]==0){
						holder.star1.setVisibility(View.GONE);
						holder.star2.setVisibility(View.GONE);
						holder.star3.setVisibility(View.GONE);
						holder.levellock.setVisibility(View.GONE);
					}
				}else{
					//未开启的关卡
					holder.star1.setVisibility(View.GONE);
					holder.star2.setVisibility(View.GONE);
					holder.star3.setVisibility(View.GONE);
					holder.levellock.setVisibility(View.VISIBLE);
				}
				break;
	        
	        // Same rule checked against time_leveled and timeRatings; with time_leveled 0, only
	        // level 1 is open.
	        case Common.MODEL_TIME:
	        	//天天模式
	        	if(level<Common.time_leveled+2){
					//已完成的关卡
		if(Common.timeRatings[level-1]==1){
			holder.star1.setVisibility(View.VISIBLE);
			holder.star2.setVisibility(View.GONE);
			holder.star3.setVisibility(View.GONE);
			holder.levellock.setVisibility(View.GONE);
		}else if(Common.timeRatings[level-1]==2){
			holder.star1.setVisibility(View.VISIBLE);
			holder.star2.setVisibility(View.VISIBLE);
			holder.star3.setVisibility(View.GONE);
			holder.levellock.setVisibility(View.GONE);
		}else if(Common.timeRatings[level-1]==3){
			holder.star1.setVisibility(View.VISIBLE);
			holder.star2.setVisibility(View.VISIBLE);
			holder.star3.setVisibility(View.VISIBLE);
			holder.levellock.setVisibility(View.GONE);
		}else if(Common.timeRatings[level-1]==0){
			holder.star1.setVisibility(View.GONE);
			holder.star2.setVisibility(View.GONE);
			holder.star3.setVisibility(View.GONE);
			holder.levellock.setVisibility(View.GONE);
		}
		}else{
			//未开启的关卡
			holder.star1.setVisibility(View.GONE);
			holder.star2.setVisibility(View.GONE);
			holder.star3.setVisibility(View.GONE);
			holder.levellock.setVisibility(View.VISIBLE);
		}
			
				break;
			default:
				break;
			}
	        
	        //设置监听器
	        // A recycled cell may hold another level's listener; a locked level keeps none.
	        holder.ib.setOnClickListener(null);
	        switch (model) {
	        case Common.MODEL_CLASS:
	        	//闯关模式
	        	if(level<Common.class_leveled+2){
	        		// The listener reads the model field at tap time, not when it is built, while
	        		// level is the final local captured here.
	        		holder.ib.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View arg0) {
	        				//停止主界面音乐
	        				Common.isInModelActivity=false;
	        		    	Intent intent = new Intent(mContext, MusicService.class);
	        		    	mContext.stopService(intent);
	        		    	
	        				Intent i=new Intent(mContext,PlayGameActivity.class);
	        				//设置游戏模式
	        				//1-闯关模式，2-天天模式
	        				i.putExtra("model", model);
	        				//通过关
	        				i.putExtra("level", level);
	        				mContext.startActivity(i);
	        			}
	        		});
	        	}
				break;
	        
	        case Common.MODEL_TIME:
	        	//天天模式
	        	if(level<Common.time_leveled+2){
	        		// Same launch path as stage mode; only the open-level test differs.
	        		holder.ib.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View arg0) {
	        				//停止主界面音乐
	        				Common.isInModelActivity=false;
	        		    	Intent intent = new Intent(mContext, MusicService.class);
	        		    	mContext.stopService(intent);

	        				Intent i=new Intent(mContext,PlayGameActivity.class);
	        				//设置游戏模式
	        				//1-闯关模式，2-天天模式
	        				i.putExtra("model", model);
	        				//通过关
	        				i.putExtra("level", level);
	        				mContext.startActivity(i);
	        			}
	        		});
	        	}
				break;
			default:
				break;
			}
	        
	        
	        return convertView;
	    }
	 /**
	  * Caches one cell's child views so findViewById runs once per inflated cell, not on every
	  * bind.
	  */
	 class ViewHolder {
     	ImageButton ib;
     	ImageNumberView levelnums;
     	ImageView levellock;
     	ImageView star1,star2,star3;
 }
}
