/*
 * Helper routines for the feedback client: checking connectivity, launching the feedback screen
 * with the host app's version details, converting between JSON arrays and FeedbackMessage lists,
 * and keeping a per-device id in a hidden file. Stored messages and server replies use different
 * JSON shapes. The file keeps a formatted time and a read flag, while server replies carry the
 * time as epoch milliseconds. Each shape therefore has its own parser, and toJsonArray writes the
 * stored shape.
 */
package com.example.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.feedback_client.MainActivity;
import com.example.message.FeedbackMessage;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackHelper
{

  public static boolean isNetworkAvailable(Context context)
  {
    // Returns true as soon as any reported network is CONNECTED; a missing manager or an empty
    // list yields false.
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isAvailable = false;
    if (connectivity != null)
    {
      NetworkInfo[] infos = connectivity.getAllNetworkInfo();
      if (infos != null && infos.length>0)
      {
        for (int i = 0; i < infos.length; i++)
        {
          if (infos[i].getState() == NetworkInfo.State.CONNECTED)
          {
            isAvailable = true;
            break;
          }
        }
      }
    }
    return isAvailable;
  }

  public static void openFeedbackActivity(Context ctx,String product,int statusBarColor)
  {
    try
    {
      // The versionName and versionCode of the calling app's own package are passed along; if the
      // package lookup fails, the exception is logged and nothing is launched.
      String product_version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
      String product_code = String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
      Intent activity = new Intent("feedback.intent.openactivity");
      activity.setClass(ctx, MainActivity.class);

      // NEW_TASK is required because ctx may be a non-Activity context such as a service or the
      // application.
      activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.putExtra("product_name", product);
      activity.putExtra("product_version", product_version);
      activity.putExtra("product_version_code", product_code);
      activity.putExtra("status_bar_color", statusBarColor);
      
      ctx.startActivity(activity);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Expects an array of objects with content, source, time and read keys. A JSONException stops
   * parsing and returns the messages read so far, so malformed input gives a partial or empty
   * list; timeMillis stays 0.
   */
  public static List<FeedbackMessage> fromJson(String json)
  {
    List<FeedbackMessage> ml = new ArrayList<FeedbackMessage>();
    try
    {
      JSONArray messages= new JSONArray(json);
      for(int i =0;i<messages.length();i++)
      {
        JSONObject msg = messages.getJSONObject(i);
        FeedbackMessage message = new FeedbackMessage();
        message.content = msg.getString("content");
        // source may be stored as a number or a numeric string; getString gives its text form,
        // which is then parsed to an int.
        message.source = Integer.valueOf(msg.getString("source"));
        message.time = msg.getString("time");
        message.read = msg.getBoolean("read");
        ml.add(message);
      }
      
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return ml;
  }
  /**
   * time must be epoch milliseconds as text: "1000" sets timeMillis to 1000 and time to that
   * instant formatted in the device's time zone.
   */
  public static List<FeedbackMessage> fromJsonWithTimestamps(String json)
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<FeedbackMessage> ml = new ArrayList<FeedbackMessage>();
    try
    {
      JSONArray messages= new JSONArray(json);
      for(int i =0;i<messages.length();i++)
      {
        JSONObject msg = messages.getJSONObject(i);
        FeedbackMessage message = new FeedbackMessage();
        message.content = msg.getString("content");
        message.source = Integer.valueOf(msg.getString("source"));
        String timeStr = msg.getString("time");
        // Long.parseLong throws NumberFormatException, which the JSONException catch below does
        // not handle.
        long timeLong = Long.parseLong(timeStr);
        message.timeMillis = timeLong;
        message.time = formatter.format(new Date(timeLong));
        
        // Messages parsed from a server reply always start out unread.
        message.read  = false;
        ml.add(message);
      }
      
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return ml;
  }

  /**
   * timeMillis is not written, so messages reloaded through fromJson come back with timeMillis 0;
   * an item that fails to serialize is skipped on its own.
   */
  public static JSONArray toJsonArray(List<FeedbackMessage> list)
  {
    JSONArray messagesJson = new JSONArray();
    for (int i = 0; i < list.size(); i++)
    {
      JSONObject message = new JSONObject();
      try
      {
        message.put("content", list.get(i).content);
        message.put("time", list.get(i).time);
        message.put("source", list.get(i).source);
        message.put("read", list.get(i).read);
        messagesJson.put(message);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return messagesJson;
  }
  /**
   * The first call creates .uid.txt and stores a new 20-digit id in it. Later calls return the
   * file's contents with line breaks removed, so an existing but empty file yields an empty
   * string.
   */
  public static String getUid(){
    String uid = null;
    File file = new File(FileStorage.getFeedbackDir(),".uid.txt");
    if(!file.exists()){
      FileStorage.createFile(FileStorage.getFeedbackDir(), ".uid.txt");
      uid = generateRandomDigits(20);
      if(!uid.equals("")&&uid!=null){
        FileStorage.writeFile(uid, FileStorage.getFeedbackDir(), ".uid.txt");
      }
    }else{
      uid = FileStorage.readFile(FileStorage.getFeedbackDir(), ".uid.txt");
    }
    return uid;
  }
  /**
   * Builds a string of digitLength digits, each 0 to 9 from SecureRandom; it is kept as text, so a
   * leading zero survives.
   */
  private static String generateRandomDigits(int digitLength) {
    List<String> pwdList = new ArrayList<String>();
    int digit[] = new int[digitLength];
    StringBuffer pwd = new StringBuffer("");
    SecureRandom random = new SecureRandom();
    for (int i = 0; i < digitLength; i++) {
        digit[i] = random.nextInt(10);
        pwd.append(digit[i]);
    }
    String pwdString = pwd.toString();
    if(pwdList.contains(pwdString)){
        generateRandomDigits(digitLength);
        return "";
    }
    pwdList.add(pwdString);
    return pwdString;
  }
}
