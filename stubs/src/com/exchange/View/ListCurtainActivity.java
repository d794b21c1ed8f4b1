// Stand-in for the Umeng app-exchange SDK's ListCurtainActivity: the exchange wall is an ad service,
// so this is a plain empty screen.
package com.exchange.View;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ListCurtainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("推荐列表 (广告服务不可用)");
		setContentView(text);
	}
}
