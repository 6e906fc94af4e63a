// Stands in for the resource class of the Baidu navigation SDK. Its resources are not part of
// this build, so each id is 0 (no resource): a lookup fails with Resources.NotFoundException.
package com.baidu.navisdk;

public final class R {
	public static final class string {
		public static final int nsdk_string_rg_nav_direction_west = 0;
	}
}
