/*
 * Compares the vkr value from the intent with a threshold stored in default shared preferences
 * under pvkr, falling back to "800" when unset. Below the threshold it swaps in the bad image and
 * the test title; otherwise the layout's defaults stay. The preference goes through parseDouble,
 * so a non-numeric stored value throws NumberFormatException. GoBack starts MainActivity without
 * finishing this screen.
 */
package com.lanmero.soft.beegnostic_demo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Экран результата теста: сравнивает полученное значение vkr
 * с пороговым значением из настроек
 */
public class Test extends Activity {

	public void GoBack(View view){

		Intent intent = new Intent(Test.this, MainActivity.class);
		startActivity(intent);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.activity_test);
		Bundle extras = getIntent().getExtras();
		double vkr = extras.getDouble("vkr");
		extras.getDouble("vr");
		extras.getIntArray("data");
		TextView title = (TextView) findViewById(R.id.title);


		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		double minVkr = Double.parseDouble(sharedPref.getString("pvkr", "800"));
		ImageView t_img = (ImageView) findViewById(R.id.t_img);
		if(vkr < minVkr) {
			t_img.setImageResource(R.drawable.bad);
			title.setText(getString(R.string.test_title));
		}

	}

}
