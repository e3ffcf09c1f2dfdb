/*
 * Keeps the logged-in account in the private "user" SharedPreferences file under the keys isLogin,
 * name and pwd. saveUser writes all three keys. clearUser wipes the file. isLogin and both getUser
 * overloads read it back, so the login and password-reset screens share this one record.
 */
package com.galsadex.mRescue.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsadex.mRescue.MRescueApplication;

public class AccountManage {

    /**
     *
     * 保存用户信息
     *
     * @param context
     * @param user
     */
    public static void saveUser(Context context, User user) {
        // commit writes synchronously, so a read made straight after this returns the new values;
        // isLogin is only ever set to true here.
        SharedPreferences spf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("isLogin", true);
        editor.putString("name", user.getName());
        editor.putString("pwd", user.getPwd());
        editor.commit();
    }


    /**
     * 获取用户信息
     * @param context
     * @return
     */
    public static User getUser(Context context) {
        SharedPreferences spf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        User user = new User();
        // Missing keys give empty strings, so before any login or after clearUser both fields are
        // "" rather than null.
        user.setName(spf.getString("name", ""));
        user.setPwd(spf.getString("pwd", ""));
        return user;
    }

    /**
     *
     * 根据SPF记录来判断用户是否已登录
     *
     * @param context
     * @return
     */
    public static boolean isLogin(Context context) {
        SharedPreferences spf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or a cleared file reads as logged out.
        return spf.getBoolean("isLogin", false);
    }


    /**
     *
     * 清除用户名和密码缓存
     *
     * @param context
     */
    public static void clearUser(Context context) {
        SharedPreferences spf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        editor.commit();
    }


    /**
     * 获取用户信息
     *
     * @return
     */
    public static User getUser() {
        // Reads the same file through the application instance, so it needs no Context argument.
        SharedPreferences spf = MRescueApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("user",
                        Context.MODE_PRIVATE);
        User user = new User();
        user.setName(spf.getString("name", ""));
        user.setPwd(spf.getString("pwd", ""));
        return user;
    }

}
