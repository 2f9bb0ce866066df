/*
 * Holds one font choice (name, style, package and paths) and builds two strings from it: a display
 * label fixed at construction and a semicolon-separated preference string built on each call.
 */
package com.nl.launcher.data;

public final class SelfFontBean {
	public String mShowStr = null; 
	public String mPackagePath = null;
	public String mPackageName = null;
	public String mFontPath = null;
	public String mFontName = null;
	public String mStyle = null;
	public SelfFontBean(String packpath,String packname,String fontpath,String fontname,String style){
		mPackagePath = packpath;
		mPackageName = packname;
		mFontPath = fontpath;
		mFontName = fontname;
		mStyle = style;
		
		// Null parts are left out: name "Roboto", style "BOLD", package "sdcard" gives
		// "Roboto[BOLD][sdcard]", and a null style gives "Roboto[sdcard]".
		StringBuffer sb = new StringBuffer();
		if(mFontName != null){
			sb.append(mFontName);
		}
		if(mStyle != null){
			sb.append("[");
			sb.append(mStyle);
			sb.append("]");
		}
		if(mPackageName != null){	
			sb.append("[");
			sb.append(mPackageName);
			sb.append("]");
		}
		
		mShowStr = sb.toString();
	}
	public final String toString(){
		return mShowStr;
	}
	public final String getSavePrefStr(){
		StringBuffer sb = new StringBuffer();
		if(mFontName != null){
			sb.append(mFontName);
		}
		// Style is appended even when null, as the text "null"; a null package drops its field and
		// separator, so the later fields shift left by one.
		sb.append(";");
		sb.append(mStyle);
		if(mPackageName != null){	
			sb.append(";");
			sb.append(mPackageName);
		}
		sb.append(";").append(mPackagePath).append(";").append(mFontPath).append(";");
		return sb.toString();
	}
}
