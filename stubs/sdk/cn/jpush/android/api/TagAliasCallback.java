package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush client SDK's TagAliasCallback: the result of setting an alias (0 = set). */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
