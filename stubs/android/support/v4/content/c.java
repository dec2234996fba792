package android.support.v4.content;

import android.content.Context;

/** Stand-in for the support library's ContextCompat under its shrunk name c: hands on to ContextCompat. */
public class c {
	public static int checkSelfPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
