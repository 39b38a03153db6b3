/*
 * Maps a numeric state to its action button label: 3 gives the start-work label, 4 the finish-work
 * label, and any other value an empty string.
 */
package com.ht.shortbarge.manager;

/**
 * 用来处理状态吗修改该业务按钮显示的事情
 */
public class StateMananger {
	
	//1，用来处理状态
	//2,状态对应操作
	//3,状态对应的显示
	public static String getOptionStr(int i){
		String strOption = "";
		switch (i) {
		case 3:
			strOption = "开始工作";
			break;
		case 4:
			strOption = "完成工作";
			break;
		}
		return strOption;
	}

}
