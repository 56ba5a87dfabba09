/*
 * Keeps the best score for each leaderboard id in a private SharedPreferences file named
 * leaderboards, and shows that score in a dialog. submitScore stores the larger of the new and
 * stored scores, and showLeaderboard reads it back. Both methods read MainActivity.getInstance(),
 * so they need MainActivity.onCreate to have run.
 */
package com.sytavel.xiuxian;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 排行榜: 每个榜的最高分保存在本地
 */
public class LeaderboardHelper {
    private static LeaderboardHelper sInstance;

    public static synchronized LeaderboardHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LeaderboardHelper();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return MainActivity.getInstance().getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }

    public void submitScore(String leaderboardId, long score) {
        SharedPreferences preferences = getPreferences();
        // The Long.MIN_VALUE default makes the first submission win, even a negative one. With 50
        // stored, submitting 30 keeps 50.
        long best = Math.max(score, preferences.getLong(leaderboardId, Long.MIN_VALUE));
        preferences.edit().putLong(leaderboardId, best).apply();
    }

    public void showLeaderboard(String leaderboardId) {
        MainActivity activity = MainActivity.getInstance();
        // A board that has never had a score submitted shows 0.
        long best = getPreferences().getLong(leaderboardId, 0);
        GameDialog.showAlertDialog(activity, activity.getString(R.string.leaderboard_best, leaderboardId, best));
    }
}
