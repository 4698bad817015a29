/*
 * Resolves a resource ID by name and type in the context's own package, giving 0 when absent.
 */
package com.obvonex.drivers.input.settings;

import android.content.Context;

public class res {
	public static int get(Context context, String name, String type){
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

}
