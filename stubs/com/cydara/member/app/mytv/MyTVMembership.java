// Stand-in for the membership SDK's com.cydara.member.app.mytv.MyTVMembership, whose screen
// registers or signs in a member: here it signs member 1 in at once, with a token the content
// server stand-in accepts.
package com.cydara.member.app.mytv;

import android.app.Activity;
import android.util.Log;

import com.cydara.member.api.TvbMembershipAuthApi;

public class MyTVMembership {

	public static void presentMembershipActivity(Activity activity, int requestCode) {
		Log.e("MyTVMembership", "sign in (request " + requestCode + ")");
		TvbMembershipAuthApi.signIn("member-token-1", "1");
	}
}
