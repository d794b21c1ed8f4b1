package com.pridevia.link.score;

/**
 * 排行榜的一页结果：count 行，每个数组的前 count 项对应一行。
 */
public class Score {

	public int count;// 行数
	public String[] mask;// 玩家编号，用来选头像
	public String[] player;
	public String[] area;
	public int[] score;

}
