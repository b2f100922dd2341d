// Stand-in for the membership SDK's com.cydara.member.api.TvbMembershipAuthApi: the signed-in
// member (signed out at first; MyTVMembership signs one in) and the current message language.
package com.cydara.member.api;

public class TvbMembershipAuthApi {

	/** The language TVBConfig.getMessage is asked for. */
	public static String currentLanguage = "zh_HK";

	static String token = null;
	static String memberId = null;

	public static boolean isLoggedIn() {
		return token != null;
	}

	/** The member's token, sent as the "token" header; "" when signed out. */
	public static String getToken() {
		return token == null ? "" : token;
	}

	public static String getMemberId() {
		return memberId == null ? "" : memberId;
	}

	/** Called by the sign-in screen stand-in. */
	public static void signIn(String memberToken, String id) {
		token = memberToken;
		memberId = id;
	}
}
