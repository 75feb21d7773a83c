/*
 * Shows the watch layout as the whole window; the activity keeps no state of its own.
 */
package com.raltetia.watch.sneakers;

import android.app.Activity;
import android.os.Bundle;

public class SneakersActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch);
	}
}
