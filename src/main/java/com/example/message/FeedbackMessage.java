/*
 * Plain data holder for one feedback chat message.
 */
package com.example.message;

public final class FeedbackMessage
{
  public int   source;
  public boolean read;
  
  public String content;
  public String time;
  public long timeMillis;
}
