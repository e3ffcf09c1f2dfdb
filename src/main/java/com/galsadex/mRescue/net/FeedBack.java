/*
 * Posts a feedback entry (type, content and contact) with the user's credentials and returns the
 * server's errorCode as an int. -1 stands both for no reply and for a reply that could not be
 * parsed, so callers cannot tell these apart.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;

import com.galsadex.mRescue.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们和意见反馈网络接口
 */
public class FeedBack
{

  /**
   * 提交意见反馈内容
   * 
   * @param context
   * @param loginName
   * @param password
   * @param type
   * @param content
   * @param contact
   * @return
   */
  public static int submitFeedBack(Context context, String loginName, String password,
      String type, String content, String contact)
  {
    Resources res = context.getResources();
    String url = res.getString(R.string.base_url);
    String method = res.getString(R.string.submit_suggestion);
    Map<String, String> params = new HashMap<String, String>();
    params.put("method", method);
    params.put("loginName", loginName);
    params.put("password", password);
    params.put("type", type);
    params.put("content", content);
    // The contact value is sent under the key "contactWay".
    params.put("contactWay", contact);
    String result = HttpUtil.http_post(url, params);
    // Starting at -1 means a JSONException below leaves the failure value in place.
    int errerCode = -1;
    if (result != null)
    {
      try
      {
        JSONObject object = new JSONObject(result);
        errerCode = object.getInt("errorCode");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      errerCode = -1;
    }
    return errerCode;
  }
}
