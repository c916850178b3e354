/*
 * Offers an update in a non-cancelable dialog, then downloads the APK on a worker thread while a
 * progress dialog shows the percentage. Progress travels as messages 0 (start), 1 (bytes written)
 * and 2 (done) from the thread to progressHandler on the main looper, because only the main thread
 * may touch the dialog. On message 2, installApk launches the package installer and deletes every
 * other file under baseDir. totalSize, downloadedSize, lastProgress and canUpdateProgress are
 * written by the thread or the handler and read by the handler.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.UpDataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DialogUpdata {

     private Activity activity;
     private AlertDialog dialog = null;
     private UpDataModel updateModel;
     
     private ProgressDialog progressDialog;
 	 private TextView progressText;
     
     /**
      * Captured once per instance, so each download gets its own folder,
      * baseDir/<millis>/huangguan.apk, and deleteOldApks can tell it apart from earlier ones.
      */
     private long timestamp = System.currentTimeMillis();
     private String baseDir = "";
     private String downloadDir = baseDir + File.separator + timestamp + File.separator;
     private String apkPath = downloadDir+"huangguan.apk";
     private int totalSize;
     private int downloadedSize;

     public DialogUpdata(Activity activity,String baseDir,UpDataModel updateModel){
         this.activity = activity;
         this.baseDir = baseDir;
         // Field initialisers ran while baseDir was still "", so the derived paths are rebuilt
         // here from the real baseDir.
         this.downloadDir = baseDir + File.separator + timestamp + File.separator;
         this.apkPath = downloadDir+"huangguan.apk";
         this.updateModel = updateModel;
     }

     public void showUpdateDialog(String content, final String url){
    	 	    	 
	         AlertDialog dialog_up = new AlertDialog.Builder(activity, R.style.NormalDialog).create();
	         dialog_up.requestWindowFeature(Window.FEATURE_NO_TITLE);
	         // Not cancelable: the user has to choose one of the two buttons.
	         dialog_up.setCancelable(false);
	         dialog_up.show();
	
	         Window window = dialog_up.getWindow();
	           window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
	
	           window.setGravity(Gravity.CENTER);
	           window.setContentView(R.layout.dialog_showupapk1);
	         
	            TextView showupapk_tilte = (TextView)window.findViewById(R.id.tops_title);
	            TextView showupapk_content = (TextView)window.findViewById(R.id.content);
	            Button btn_cancel = (Button)window.findViewById(R.id.btn_cancel);
	            Button btn_downloads = (Button)window.findViewById(R.id.btn_downloads);
	            btn_cancel.setVisibility(View.VISIBLE);

	            showupapk_tilte.setText("发现新版本");
	            showupapk_content.setText(content);
	
	            final AlertDialog dialog_up_fnl=dialog_up;
	            
	             btn_downloads.setOnClickListener(new View.OnClickListener() {
	                 @Override
	                 public void onClick(View v) {
	                	 progressDialog = new ProgressDialog(activity, android.app.AlertDialog.THEME_HOLO_LIGHT);
	                 	 progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                	 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	     	 			 progressDialog.setMessage("更新中..");
	     	             progressDialog.setIndeterminate(false);
	     	             progressDialog.setCancelable(false);
	     	             progressDialog.setCanceledOnTouchOutside(false);
	     	             progressDialog.setProgress(0);
	     	             // Starts the bar at 1 before any bytes arrive. Message 0 then sets the
	     	             // maximum to 100.
	     	             progressDialog.incrementProgressBy(1);
	     	             progressDialog.show();
	     	             
	     	             
	     	      		new Thread(){
	     				@Override
	     				public void run() {	
	     					URL url2 = null;
	     					try {
	     						url2 = new URL(url);
	     						HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
	     						InputStream is = conn.getInputStream();
	     			            // getContentLength returns -1 when the server sends no length.
	     			            // Then downloadedSize < totalSize is never true, and the bar does
	     			            // not move.
	     			            totalSize = conn.getContentLength();
	     			            
	     			            // 创建对应的文件夹
	     			            File downloadFile = new File(downloadDir);
	     			            // The file is written only when the folder did not already exist.
	     			            // With a fresh timestamp folder that is the normal case.
	     			            if (!downloadFile.exists()) {
	     			                downloadFile.mkdirs();

	     			                // 创建APK文件
     			                    File apkFile = new File(apkPath);
     			                    FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
     			                    byte buf[] = new byte[1024];
     			                    int numRead = 0;
     			                    downloadedSize = 0;
     			                    sendProgressMessage(0);
     			                    do {
     			                        numRead = is.read(buf);
     			                        if (numRead <= 0) {
     			                            break;
     			                        }
     			                        fileOutputStream.write(buf, 0, numRead);
     			                        downloadedSize += numRead; // 增加下载的数据量
     			                        // One message per 1024-byte read, so a 2 MB file posts
     			                        // about 2000 progress messages.
     			                        sendProgressMessage(1);
     			                    } while (true);

     			                    is.close();
     			                    fileOutputStream.close();
	     			            }
     			                
	     					} catch (Exception e) {
	     						e.printStackTrace();
	     						
	     					}
	     					// Sent after the try block, so it is posted after an exception too,
	     					// and installApk then runs on whatever is at apkPath.
	     					sendProgressMessage(2);
	     				}    	  
	     			  }.start();
	                 // The update dialog closes as soon as the thread starts, leaving only the
	                 // progress dialog.
	                 dialog_up_fnl.dismiss();
	                 }
	            });
	
	            //设置按钮监听 
	            btn_cancel.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {          
	                 dialog_up_fnl.dismiss();
	
	             } 
	 		   });
	
         
     }
     
     /**
      * Walks baseDir recursively and deletes every file except the one at apkPath. For each
      * deleted file it also deletes the path left after cutting "/huangguan.apk", which is its
      * folder when the file is an old APK. File.delete() only removes a folder that is already
      * empty.
      */
     private void   deleteOldApks(File  file){
        File   []  fs  =   file.listFiles();
        if (fs != null) {
        for (File f: fs){
            if(f.isDirectory())  
               deleteOldApks(f);
            else{
        	  final String path1 = String.valueOf(f);
        	  final String path2 =  String.valueOf(f).split("/huangguan.apk")[0];
        	  File delete1 = new File(path2);
        	  if(!apkPath.equals(path1)){

                f.delete();
                delete1.delete();
            }else{
            	System.out.println(f);
            }
     }
        }
        }
    }
     /**
      * 接收到消息后处理
      */
     private  android.os.Handler   progressHandler = new android.os.Handler(Looper.getMainLooper()) {
         @Override
         public void  handleMessage(Message msg) {
        	 if (!Thread.currentThread().isInterrupted()) {
		          switch (msg.what) {
         		       case -1:
         		             String error = msg.getData().getString("error");
         		             progressDialog.setMessage(error);
         		             break;
		              case 0:
		            	 progressDialog.setMax(100); 
		                 break;
		              case 1:
		            	  if (downloadedSize < totalSize) {
								// Example: 500000 of 2000000 bytes gives 25. Once downloadedSize
								// passes 21474836 bytes, the product exceeds Integer.MAX_VALUE and
								// wraps negative, which takes the branch below and stops the
								// normal updates.
								int currentProgress = (downloadedSize * 100) / totalSize;
								if (currentProgress < 0) {
									canUpdateProgress = false;
									currentProgress = 100 - (50 - lastProgress) + currentProgress;
									progressDialog.setProgress(currentProgress);
								} else {
									if (canUpdateProgress) {
										lastProgress = currentProgress;
										progressDialog.setProgress(currentProgress);
									}
								}
								break;
							}
		            break;
		              case 2: 
		            	 // Reached on the main thread after the worker's last write, so the file
		            	 // is closed before the installer opens it.
		            	 progressDialog.setMessage("更新完成");
		                 installApk(activity, apkPath);
			                break;
	                   default:
	                   break;
			        }
        	 }
              super.handleMessage(msg);   
          }
      };

	private void sendProgressMessage(int what) {
		Message message = new Message();
		message.what = what;
		progressHandler.sendMessage(message);
	}
      /**
       * 安装APK文件
       */
      public void installApk(Context context,String apkPath1) {
    	  File apkFile = new File(apkPath1);
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // 判断是否是AndroidN以及更高的版本
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
				      		apkFile);
			  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
          } else {
              intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
          }
          context.startActivity(intent);
          if(progressDialog != null ){
       		progressDialog.cancel();
       	}
          // Cleanup runs after the installer is started, so the file at apkPath is kept and only
          // earlier downloads are removed.
          deleteOldApks(new File(baseDir));
       	 dismissDialog();
   }
   
   public void dismissDialog(){
	   try{
	       if(null != dialog ){
	             dialog.dismiss(); 
	       }
	   }catch(Exception e){
		   e.printStackTrace();
	   }
 }   

    
    
    private  android.os.Handler   textHandler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void  handleMessage(Message msg) {
            // Thread.currentThread().isInterrupted() 中断(停止)线程判断
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case -1:
                        String error = msg.getData().getString("error");
                        progressText.setText(error);
                        break;
                    case 0:
						canUpdateProgress = true;
						break;
                    case 1:
						if (downloadedSize < totalSize) {
							int currentProgress = (downloadedSize * 100) / totalSize;
							if (currentProgress < 0) {
								canUpdateProgress = false;
								currentProgress = 100 - (50 - lastProgress) + currentProgress;
								progressText.setText("加载中 " + currentProgress + "%");
							} else {
								if (canUpdateProgress) {
									lastProgress = currentProgress;
									progressText.setText("加载中 " + currentProgress + "%");
								}
							}
							break;
						}
                        break;
                    case 2: 
			            installApk(activity, apkPath);
		                break;
                     default:
                     break;
               }
            }

               super.handleMessage(msg);
          }
      };
	/**
	 * Last percentage shown before the byte product went negative. It is used to carry the bar on
	 * past that point.
	 */
	private int lastProgress = 0;
	/**
	 * Set false once the percentage has gone negative, so later positive values no longer
	 * overwrite the carried-on progress.
	 */
	private boolean canUpdateProgress = true;
}
