// Stand-in for the ads service's banner view: the ads library is not served here. It fetches
// nothing and, once asked to load, shows a plain placeholder label where the banner would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad banner (stand-in)");
	}
}
