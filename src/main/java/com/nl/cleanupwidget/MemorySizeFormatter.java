/*
 * Turns byte counts into short size strings for the widget text and for analytics events, either
 * with a unit picked by magnitude or as whole megabytes floored to a step of 50 or 100.
 */
package com.nl.cleanupwidget;

public final class MemorySizeFormatter {
	
	public static String formatBytes(long bytes) {
		String mem_size_str = "";
		if (bytes < 1024) {
			mem_size_str = String.valueOf(bytes) + "byte";
		} else if (bytes < 1024 * 1024) {
			// Shifting before formatting truncates to whole KB, so 1536 bytes shows "1.00KB", not
			// 1.50.
			mem_size_str = new java.text.DecimalFormat("####.00").format((float)(bytes >> 10)) + "KB";
		} else if (bytes > 1024 * 1024 * 1024) {
			mem_size_str = new java.text.DecimalFormat("####.00").format(bytes / 1024.0 / 1024.0 / 1024.0) + "GB";
		} else {
			// Exactly 1 GiB is not greater than 1024^3, so it lands here and shows as "1024MB".
			float mem_size = (float)(bytes >> 20);
			mem_size_str = new java.text.DecimalFormat("####").format(mem_size) + "MB";
		}
		return mem_size_str;
	}

	public static String formatMbRoundedTo50(long bytes) {
		String mem_size_str = "";
		if (bytes < 1024 * 1024) {
			mem_size_str = "1MB";
		} else {
			// Example: 180 MB gives 180 / 50 * 50 = 150, so "150MB"; anything under 1 MiB is
			// always "1MB".
			int mem_size = (int)(bytes >> 20) / 50 * 50;
			mem_size_str = new java.text.DecimalFormat("####").format(mem_size) + "MB";
		}
		return mem_size_str;
	}

	public static String formatMbRoundedTo100(long bytes) {
		String mem_size_str = "";
		if (bytes < 1024 * 1024) {
			mem_size_str = "1MB";
		} else {
			int mem_size = (int)(bytes >> 20) / 100 * 100;
			mem_size_str = new java.text.DecimalFormat("####").format(mem_size) + "MB";
		}
		return mem_size_str;
	}

}
