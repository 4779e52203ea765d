/*
 * Turns an elapsed time in milliseconds into localized text such as "3 minutes ago". It divides
 * through seconds, minutes, hours, days, weeks, months and years, stops at the first unit that
 * fits, and picks the singular or plural string.
 */
package com.mileren.hellotxt.res;

import android.content.Context;

import com.mileren.hellotxt.R;

public class TimerHelper {
private static String SPACE=" ";
	
	public static String howLongAgo(long milliseconds, Context ctx){
		String s  = null;
		// Anything under 1000 ms, including negative values, is reported as one second.
		if(milliseconds < (1000)){
			s = "1 "+ctx.getString(R.string.time_second);
		}
		else{
			// Each step uses integer division, so 125000 ms becomes 125 s and then 2 minutes.
			long second = milliseconds/1000;
			if(second < 60){
				if(second == 1){
					s = second+SPACE+ctx.getString(R.string.time_second);
				}else{
					s = second+SPACE+ctx.getString(R.string.time_seconds);
				}
			}
			else {
				long minute = second/60;
				if(minute < 60){
					if(minute == 1){
						s = minute+SPACE+ctx.getString(R.string.time_minute);
					}else{
						s = minute+SPACE+ctx.getString(R.string.time_minutes);
					}
				}
				else{
					long hour = minute/60;
					if(hour < 24){
						if(hour == 1){
							s = hour+SPACE+ctx.getString(R.string.time_hour);
						}else{
							s = hour+SPACE+ctx.getString(R.string.time_hours);
						}
					}
					else{
						long day = hour/24;
						if(day < 7){
							if(day == 1){
								s = day+SPACE+ctx.getString(R.string.time_day);
							}else{
								s = day+SPACE+ctx.getString(R.string.time_days);
							}
						}
						else{
							// Weeks are shown only while the day count is under 30; 20 days gives
							// 2 weeks.
							long week = day/7;
							if(day < 30){
								if(week == 1){
									s = week+SPACE+ctx.getString(R.string.time_week);
								}else{
									s = week+SPACE+ctx.getString(R.string.time_weeks);
								}
							}
							else{
								// Months count 30 days each, so 200 days gives 6 months.
								long month = day/30;
								if(day < 365){
									if(month == 1){
										s = month+SPACE+ctx.getString(R.string.time_month);
									}else{
										s = month+SPACE+ctx.getString(R.string.time_months);
									}
								}
								else{
									// Years count 365 days each, so 800 days gives 2 years.
									long year = day/365;
									if(year == 1){
										s = year+SPACE+ctx.getString(R.string.time_year);
									}else{
										s = year+SPACE+ctx.getString(R.string.time_years);
									}
								}
							}
						}
							
					}
				}
			}
		}
		
		// The "ago" string is appended after a space in every branch.
		s += SPACE + ctx.getString(R.string.time_ago);
		return s;
	}
}
