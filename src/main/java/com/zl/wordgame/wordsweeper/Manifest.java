package com.zl.wordgame.wordsweeper;

/**
 * 只定义项目常量
 */
public final class Manifest
{
	/**
	 * 权限例举
	 */
	public static final class permission
	{
		/**
		 * c2d消息权限
		 */
		public static final String C2D_MESSAGE = "com.zl.wordgame.wordsweeper.permission.C2D_MESSAGE";
	}
}
