/*
 * Fetches feedback replies from a server by POSTing a JSON request with the user id, the product
 * name and a saved time, then routes each response through a Handler. A start request runs one
 * fetch. Its reply is merged with the messages stored in CHATDATA.txt, written back, and then the
 * service stops itself. Binding starts a loop that refetches every time milliseconds and only
 * broadcasts each reply on UPDATE_ACTION. postRequest runs on worker threads and hands its result
 * over in the shared reply field. The message code it sends picks which of the two paths the
 * Handler takes.
 */
package com.example.feedback_client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.example.message.FeedbackMessage;
import com.example.util.FeedbackHelper;
import com.example.util.FileStorage;
import com.nl.launcher.util.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedBackService extends Service{
	private static final String SERVER_URL = "http://203.0.113.10:8000/web_feedback_wallpaper/feedback/reply.php";
	/**
	 * Receivers must register for this exact action string, which includes the product name read
	 * from MainActivity when this class is initialized.
	 */
	public static final String UPDATE_ACTION = "feedback.intent.action.UPDATE."+MainActivity.productName;
	public static final String className = GetFeedBackService.class.getName();
  public Handler handler;
	public List<FeedbackMessage> messages;
	public JSONArray messagesJson;
	public JSONObject requestJson;
	private Thread pollThread;
	/**
	 * Poll interval in milliseconds: 600000 ms is 10 minutes.
	 */
	public int time = 600000;
	private boolean polling = false;
	public String reply;
	public String chatData;
  private SharedPreferences prefs;
  public FeedbackMessage currentMessage;
  /**
   * Set to true once the code 1 path has written the merged messages to the file; nothing in this
   * class resets it.
   */
  public static boolean dataSaved = false;
	@Override
	public IBinder onBind(Intent intent){
		// 获取数据周期性的线程，间隔时间由time变量决定
		if (pollThread == null) {
		  // polling must be true before the thread starts so the loop's first check passes;
		  // onUnbind clears it and nulls pollThread so a later bind starts a fresh thread.
		  polling = true;
			pollThread = new Thread() {
				public final void run() {
					while (polling) {
					  try {
              prefs = getSharedPreferences("cache",Context.MODE_PRIVATE);
						try {
							// put replaces the previous values, so each cycle sends the current
							// uid and the latest time saved in the cache preferences, defaulting
							// to 0.
							requestJson.put("uid", FeedbackHelper.getUid());
              requestJson.put("product_name", MainActivity.productName);
              requestJson.put("time", prefs.getLong("time", 0));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						postRequest(requestJson.toString(), 2);
            // A loop that has been told to stop only sees polling turn false after this sleep
            // ends, so the thread can outlive the unbind by up to one interval.
            Thread.sleep(time);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
					}
				}
			};
			pollThread.start();
		} else {
			// A second bind while a poll thread exists starts nothing; both paths return null, so
			// clients receive no binder.
			return null;
		}
		return null;

	}


	@Override
	public void onCreate() {
		super.onCreate();
    // These objects must exist before onStartCommand or onBind run, because both read requestJson.
    messagesJson = new JSONArray();
    requestJson = new JSONObject();
    messages = new ArrayList<FeedbackMessage>();
    currentMessage = new FeedbackMessage();
    prefs = getSharedPreferences("cache",Context.MODE_PRIVATE);
    try {
      requestJson.put("uid", FeedbackHelper.getUid());
      requestJson.put("product_name", MainActivity.productName);
      requestJson.put("time", prefs.getLong("time", 0));
    } catch (JSONException e) {
      e.printStackTrace();
    }
		if (handler==null) {
		  // Created with no Looper argument, the Handler uses the thread running onCreate, the
		  // main thread, so handleMessage runs there while postRequest posts from worker threads.
		  handler = new Handler(){

		    @Override
		    public void handleMessage(Message msg) {
		      switch (msg.what) {
		        // Code 2 comes from the poll loop in onBind.
		        case 2:
		          //处理后台传来的服务器信息，并不要写入文件，界面刷新显示即可
		          Intent updateIntent = new Intent(UPDATE_ACTION);
		            if(reply!=null&&!reply.equals("")){
		              updateIntent.putExtra("data", reply);
		              sendBroadcast(updateIntent);
		            }
            break;
		        // Code 1 comes from the one-shot fetch in onStartCommand.
		        case 1:
		          //用第一次开通Service来传递从网络拿到的数据，合并之前文件记录的数据同存入文件
		            if(reply!=null&&!reply.equals("")){
  		              // File reading and writing happen on a new thread to keep them off the main
  		              // thread.
  		              new Thread(new Runnable() {
                    public synchronized void run() {
                      FileStorage.createFile(FileStorage.getFeedbackPath(MainActivity.productName), "CHATDATA.txt");
                      chatData = FileStorage.readFile(FileStorage.getFeedbackPath(MainActivity.productName), "CHATDATA.txt");
                      if(chatData!=null&&!chatData.equals("")){
                        // Stored messages are added first, then the parsed reply is inserted at
                        // index 0: with stored [A,B] and reply [C], the file becomes [C,A,B].
                        messages.addAll(FeedbackHelper.fromJson(chatData));
                      }
                      messages.addAll(0, FeedbackHelper.fromJsonWithTimestamps(reply));
                      messagesJson = FeedbackHelper.toJsonArray(messages);
                      FileStorage.writeFile(messagesJson.toString(), FileStorage.getFeedbackPath(MainActivity.productName), "CHATDATA.txt");
                      // Clearing leaves messages empty for the next merge, since both addAll calls
                      // add to whatever the list already holds.
                      messages.clear();
                      dataSaved = true;
                      //文件存储完毕以后停止服务；如果网络数据为空，则不做存储，直接停止服务
                      GetFeedBackService.this.stopSelf();
                    }
                  }).start();
		            }else{
		              GetFeedBackService.this.stopSelf();  
		            }
		          break;
		        default:
		          break;
		      }
		    }};
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Each start command launches its own fetch thread, so repeated starts issue repeated
		// requests.
		new Thread(){
			public void run() {
				//第一次启动的时候通过服务直接把全部聊天数据取到，然后写到文件，便于下次打开可以快速获取当前数据
				postRequest(requestJson.toString(),1);
			};
		}.start();
		       
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	* 具体方法，接受服务器传来的响应！
	* @param data 数据
	* @param what 交给handler的消息类型
	* @return 始终返回false
	*/
	public final boolean postRequest(String data,int what) {
		try {
			// The connection goes to whatever URL ServerAddress.resolve returns for SERVER_URL.
			URL Url = new URL(ServerAddress.resolve(SERVER_URL));
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			// Connect and read each time out after 5000 ms; a timeout surfaces as an IOException
			// and is only logged.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");
			conn.connect();
			
			OutputStream os = conn.getOutputStream();
			// The JSON text is sent as the raw request body, encoded with the platform default
			// charset.
			os.write(data.getBytes());
			// Only a 200 response sends a Handler message; any other status or exception sends
			// none, so for that request neither the broadcast nor the stopSelf in the code 1 path
			// is reached.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				BufferedReader br=new BufferedReader(new InputStreamReader(is));
				// 只保留响应的最后一行
				reply = "";
				String line="";
				while((line=br.readLine())!=null){
					reply=line;
				}
				is.close();
				os.close();
				conn.disconnect();
				Message message = new Message();
				message.what = what;
				handler.sendMessage(message);
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onUnbind(Intent intent) {
	  polling =false;
	  pollThread=null;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the message data; the static dataSaved flag keeps its value.
		messagesJson=null;
		currentMessage = null;
		messages=null;
		reply=null;
	}

}
