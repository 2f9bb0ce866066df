/*
 * Builds paths under a feedback directory on external storage and offers create, read and
 * overwrite helpers that log I/O errors instead of throwing them.
 */
package com.example.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class FileStorage {


  public static String getFeedbackDir() {
    // Every feedback file lives under DemoStudio/FeedBack on external storage; getFeedbackPath
    // adds a per-name subfolder.
    return Environment.getExternalStorageDirectory().getPath() + "/DemoStudio/" + "FeedBack";
  }

  public static String getFeedbackPath(String name) {
    return getFeedbackDir() + "/" + name;
  }
  /**
   * Creates any missing directories and an empty file; an existing file is left untouched.
   */
  public static void createFile(String path, String fileName) {
    try {
      File fileDir = new File(path);
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }
      File file = new File(path + "/" + fileName);
      if (!file.exists()) {
        file.createNewFile();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * Lines are joined without their breaks, so "a\nb" reads back as "ab". Returns null if the file
   * is missing or reading fails, and an empty string for an empty file.
   */
  public static String readFile(String path, String fileName) {
    String str = null;
    try {
      File urlFile = new File(path, fileName);
      BufferedReader in = new BufferedReader(new FileReader(urlFile));
      StringBuffer buffer = new StringBuffer();
      String line;
      while((line=in.readLine())!=null){
        buffer.append(line);
      }
      str = buffer.toString();
      in.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return str;
  }
  /**
   * Replaces the whole file with UTF-8 text; the directory must already exist, as createFile
   * ensures.
   */
  public static void writeFile(String response, String path, String fileName) {
    try {
      File urlFile = new File(path, fileName);
      OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(urlFile), "utf-8");
      BufferedWriter bw = new BufferedWriter(osw);
      bw.write(response);
      bw.flush();
      bw.close();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

}
