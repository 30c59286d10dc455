/*
 * Routes the user according to which package installed the app. It asks PackageManager for the
 * installer package name, and if that equals the expected store package it opens MainActivity and
 * finishes itself. Any other installer, including none, reveals the check and gplay images and
 * keeps the splash open, since a null name fails the equals check. play opens the store page held
 * in its url. A NameNotFoundException only prints its stack trace.
 */
package com.lanmero.soft.beegnostic_demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Класс заставки для демонстрационной версии
 * Проверяет источник установки приложения, если он не Google Play,
 * показывает предложение загрузить приложение из Google Play,
 * в противном случае открывает главный экран
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		final PackageManager pm = getPackageManager();
		try {
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(this.getPackageName(), 0);
			String installer = pm.getInstallerPackageName(ai.packageName);
			if ("com.android.vending".equals(installer)) {
				Intent i = new Intent(Splash.this, MainActivity.class);
				startActivity(i);
				this.finish();
			} else {
				ImageView check = (ImageView) findViewById(R.id.check);
				check.setVisibility(View.VISIBLE);
				ImageView gplay = (ImageView) findViewById(R.id.gplay);
				gplay.setVisibility(View.VISIBLE);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void play(View view){
		String url = "https://play.google.com/store/apps/details?id=com.lanmero.soft.beegnostic_demo";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
	}
	
}
