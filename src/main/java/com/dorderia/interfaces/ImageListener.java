/*
 * Callback contract for image loads: Volley errors plus a container result with an immediacy flag.
 */
package com.dorderia.interfaces;

import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.ImageLoader;

public interface ImageListener extends ErrorListener {
	
	void onResponse(ImageLoader.ImageContainer response, boolean isImmediate);
	
}
