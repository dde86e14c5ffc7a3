/*
 * Compares "yyyy-MM-dd" date strings against today, with today truncated to midnight. NewOrNot is
 * true while today is less than 30 days after the start date. isFuturePackage is true while today
 * is still before the start date.
 */
package jp.elvanix.android.pixelart.utils;

import android.app.Activity;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Common extends Activity {

	public Context cont;

	//Check New Package or not 30days
	public boolean NewOrNot(String dtStart){
		Calendar CalendarStart = Calendar.getInstance();
		boolean flag = false;

		SimpleDateFormat fmDtSt = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting and then reparsing today's date drops the time of day, so the comparison
		// counts whole days.
		String currentDateandTime = fmDtSt.format(new Date());
		Calendar CalendarNow = Calendar.getInstance();
		try {
			CalendarNow.setTime(fmDtSt.parse(currentDateandTime));
		} catch (ParseException e1) {			
			e1.printStackTrace();
		}
		try {
			// If dtStart cannot be parsed, the stack trace is printed and CalendarStart keeps the
			// current instant.
			CalendarStart.setTime(fmDtSt.parse(dtStart));// set start time
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		
		CalendarStart.add(Calendar.DAY_OF_MONTH, 30);
		// The cutoff is midnight exactly 30 days after the start. A start 29 days ago returns
		// true, while a start 30 days ago equals the cutoff and returns false.
		if(CalendarNow.before(CalendarStart)==true){//true = new
			flag=true;
		}else{
			flag=false;
		}
		return flag;
	}
	
	//Check Future Package Or Not 
	public boolean isFuturePackage(String dtStart){
		Calendar CalendarStart = Calendar.getInstance();
		boolean flag = false;

		SimpleDateFormat fmDtSt = new SimpleDateFormat("yyyy-MM-dd");
		String currentDateandTime = fmDtSt.format(new Date());
		Calendar CalendarNow = Calendar.getInstance();
		try {
			CalendarNow.setTime(fmDtSt.parse(currentDateandTime));
		} catch (ParseException e1) {			
			e1.printStackTrace();
		}
		try {
			CalendarStart.setTime(fmDtSt.parse(dtStart));// set start time
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		// A start date of today equals CalendarNow and returns false.
		if(CalendarNow.before(CalendarStart)){//true = future
			flag=true;
		}else{
			flag=false;
		}
		return flag;
	}
	

}
