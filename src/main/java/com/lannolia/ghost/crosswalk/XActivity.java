/*
 * Base for activities that host a Crosswalk web view. On creation it requests the review status
 * and stores whether the game box may be offered as "GameBoxStatus" in the private "config"
 * preferences. Subclasses attach their resource client through setXViewClient and can show a
 * dialog that either opens the game box's store page or closes the activity.
 */
package com.lannolia.ghost.crosswalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.lannolia.gamebox.service.VerifyStatus;

import org.xwalk.core.XWalkView;

/**
 * 使用网页视图的 Activity 的基类
 */
public abstract class XActivity extends Activity {

	/** 游戏盒子应用 */
	private static final String GAME_BOX_PACKAGE = "com.lannolia.supergame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 审核未通过（锁定）时不推荐安装游戏盒子
		VerifyStatus.requestVerifyStatus(this, new VerifyStatus.CallBack() {
			@Override
			public void onComplete(boolean isLock) {
				// The flag is the inverse of the lock, so a locked review stores false; commit
				// writes synchronously, so a read right after the callback sees it.
				getConfigSharePreference().edit().putBoolean("GameBoxStatus", !isLock).commit();
			}
		});
	}

	public void setXViewClient(XWalkView xWalkView, XViewClient xViewClient) {
		xWalkView.setResourceClient(xViewClient);
	}

	public SharedPreferences getConfigSharePreference() {
		return getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * 询问是否安装游戏盒子：是则打开它的应用商店页面，否则关闭
	 */
	public void showInstallGameBox() {
		new AlertDialog.Builder(this).setMessage("\n安装游戏盒子，畅玩更多好游戏？\n")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + GAME_BOX_PACKAGE)));
						} catch (ActivityNotFoundException e) {
							// With no app that handles market: links the error is only logged and
							// the activity stays open.
							e.printStackTrace();
						}
					}
				}).setNegativeButton("不了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}
}
