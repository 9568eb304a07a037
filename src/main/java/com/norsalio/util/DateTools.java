/*
 * Static helpers that convert between epoch milliseconds, Date objects and date strings in fixed
 * SimpleDateFormat patterns, measure the gap between two times, and turn those gaps into Chinese
 * labels such as relative day names or "ago" phrases. Each formatter is created inside the method
 * that uses it, so no formatter state is shared between calls. No time zone or locale is ever
 * passed, so every conversion uses the device defaults. Failures are not thrown to the caller: the
 * methods print the stack trace or swallow the error and return a fallback such as 0, null, false
 * or an empty string.
 */
package com.norsalio.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 事件和时间相关的通用工具
 * 
 */
public class DateTools {



    // 常用字符静态变量

    /** 一天的毫秒表示 */
    private static final long DAY = 24 * 60 * 60 * 1000;
    /** 一小时的毫秒表示 */
    private static final long HOUR = 60 * 60 * 1000;
    /** 一分钟的毫秒表示 */
    private static final long MINUTE = 60 * 1000;
    /** 一秒钟的毫秒表示 */
    private static final long SECOND = 1000;

    /**
     * 星期的表示，从星期日到星期六
     */
   public static final String SUNDAY="星期日";
   public static final String MONDAY="星期一";
   public static final String TUESDAY="星期二";
   public static final String WEDNESDAY="星期三";
   public static final String THURSDAY="星期四";
   public static final String FRIDAY="星期五";
   public static final String SATURDAY="星期六";



   /**
    * Relative-day labels that showDateDetail substitutes for day gaps of -2 through 2.
    */
   public static final String YESTERDAY = "昨天";

   public static final String TODAY = "今天";

 public static final String TOMORROW = "明天";

  public static final String BEFORE_YESTERDAY = "前天";

   public static final String AFTER_TOMORROW = "后天";

   /**
    *
    * @param pTimeMillis
    *            输入的时间值
    * @return 在输入时间值基础上加两天后的日期23:59:59
    */
   public static long get2DaysLaterTime(long pTimeMillis) {
       // Date works in the default time zone, so the clock is moved to 23:59:59 of the same local
       // day, keeping the input's milliseconds, and then 48 hours are added; e.g. any moment on a
       // Monday yields Wednesday 23:59:59.
       Date date = new Date(pTimeMillis);

       date.setHours(23);
       date.setMinutes(59);
       date.setSeconds(59);

       long ret = date.getTime() + 2 * DAY;
       return ret;
   }

   /**
    * 将定制的日期格式化成String返回
    *
    * @param pDate
    *            所要格式化的日期
    * @param format
    *            日期格式
    * @return 定制日期格式后的日期字符串
    */
   public static String getFormatDateTime(Date pDate, String format) {
       SimpleDateFormat sdf = new SimpleDateFormat(format);
       return sdf.format(pDate);
   }

   /**
    * 将毫秒数转化为yyyy-MM-dd的日期显示格式
    */
   public static String getFormatDate(long pTimeMillis) {
       return getFormatDateTime(new Date(pTimeMillis), "yyyy-MM-dd");
   }

   /**
    * 将毫秒数转化为制定的日期显示格式
    */
   public static String getFormatDate(long pTimeMillis, String format) {
       Date date = new Date(pTimeMillis);
       return getFormatDateTime(date, format);
   }

   /**
    *
    * @return 当前系统时间
    */
   public static String getCurrentDate() {
	   return getFormatDateTime(new Date(), "yyyy-MM-dd");
   }

   public static String getCurrentDateTime() {
       return getFormatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
   }

   /**获得剩余天数
    */
   public static int getRemainingDays(long endTimeMillis) {
       long currentTimeMillis = System.currentTimeMillis();
       // Whole days left, truncated: 36 hours gives 1, while a gap of one day or less, or an end
       // time already past, gives 0.
       long x = endTimeMillis - currentTimeMillis ;
       return x > DAY ? (int)(x / DAY) : 0 ;
   }
   /**
    * 字符串转成long类型日期; a string not in yyyy-MM-dd form gives 0.
    */
   public static long stringDatetoLong(String dateTime){
	   SimpleDateFormat datetemp = new SimpleDateFormat("yyyy-MM-dd");
	   Date temp = null;
	try {
		// A successful parse yields local midnight of that day.
		temp = datetemp.parse(dateTime);
	} catch (ParseException e) {
		e.printStackTrace();
	}
       return temp == null ? 0 : temp.getTime();
   }
   /**
    * long类型日期转为String时//
    * @param dateTime　精度到毫秒
    */
   public static String longDatetoString(Long dateTime){
	   SimpleDateFormat datetemp = new SimpleDateFormat("HH:mm");
	   String timeString = "";
	try {
		// Unboxing a null Long throws inside the try, so null input yields the empty string, as
		// any other failure does; only the hour and minute of the local time are kept.
		timeString = datetemp.format(new Date(dateTime));
	} catch (Exception e) {
		e.printStackTrace();
	}
       return timeString;
   }

   /**
    * long类型日期转为String时//详细展示
    * @param dateTime　精度到毫秒
    */
   public static String LongAllDatetoString(Long dateTime){
	   SimpleDateFormat datetemp = new SimpleDateFormat("HH:mm:ss");
	   String timeString = "";
	try {
		// Same null and failure handling as longDatetoString; only the pattern differs and adds
		// seconds.
		timeString = datetemp.format(new Date(dateTime));
	} catch (Exception e) {
		e.printStackTrace();
	}
       return timeString;
   }


   /**
    * long类型日期转为String时//
    * @param dateTime　精度到毫秒
    */
   public static String longDatetoCalenderString(Long dateTime){
	   SimpleDateFormat datetemp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   String timeString = "";
	try {
		timeString = datetemp.format(new Date(dateTime));
	} catch (Exception e) {
		e.printStackTrace();
	}
       return timeString;
   }

   /**
    * long类型日期转为String时//详细到分钟处理一下
    * @param dateTime　精度到毫秒
    */
   public static String longDatetoCalenderTwoString(Long dateTime){
	   SimpleDateFormat datetemp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	   String timeString = "";
	try {
		timeString = datetemp.format(new Date(dateTime));
	} catch (Exception e) {
		e.printStackTrace();
	}
       return timeString;
   }

   /**
    * long类型日期转为String时//
    * @param dateTime　精度到毫秒
    */
   public static String longDatetoCalenderdeyString(Long dateTime){
	   SimpleDateFormat datetemp = new SimpleDateFormat("MM-dd HH:mm");
	   String timeString = "";
	try {
		timeString = datetemp.format(new Date(dateTime));
	} catch (Exception e) {
		e.printStackTrace();
	}
       return timeString;
   }
   /**
    * long类型日期转为String时
    * @param dateTime　精度到毫秒
    */
   public static String longDatetoCalendertoString(long dateTime){
	   SimpleDateFormat datetemp = new SimpleDateFormat("yyyy-MM-dd");
	   String timeString = "";
	try {
		// The argument is a primitive long here, so there is no null case and the try only covers
		// formatting.
		timeString = datetemp.format(new Date(dateTime));
	} catch (Exception e) {
		e.printStackTrace();
	}
       return timeString;
   }
   /**
    * 返回两个时间间隔的相对描述，如“3天前”、“刚刚”
    */
   public static String getDistanceTime(long currentTime,long comparedTime) {
       Date one;
       Date two;
       long day = 0;
       long hour = 0;
       long min = 0;
       one = new Date(currentTime);
       two = new Date(comparedTime);
       long time1 = one.getTime();
       long time2 = two.getTime();
       long diff ;
       // The absolute difference is used, so argument order does not matter and a later
       // comparedTime is still described as past.
       if(time1<time2) {
           diff = time2 - time1;
       } else {
           diff = time1 - time2;
       }
       // day is whole days, hour the leftover whole hours (0-23) and min the leftover minutes
       // (0-59); e.g. a diff of 26 h 15 min gives day 1, hour 2, min 15.
       day = diff / DAY;
       hour = (diff / HOUR - day * 24);
       min = ((diff / MINUTE) - day * 24 * 60 - hour * 60);
       String value;
       // The first matching rung wins: 5 or more days gives "数天前", 1 to 4 days "N天前", then whole
       // hours, then 10 or more minutes; 3 to 9 minutes gives "刚刚" and under 3 minutes "现在", so 90
       // minutes returns "1小时前".
       if(day>=5){
           value ="数天前";
       }else if(day>=1){
           value =day+"天前";
       }else if(hour>=1){
           value =hour+"小时前";
       }else if(min>=10){
           value=min+"分钟前";
       }else if(min>2){
           value="刚刚";
       }else{
           value="现在";
       }
       return value;
   }

   /**
    * 判断两时间间隔的天数是否需要重新获取数据
    */
   public static int getDistanceTwoTime(long currentTime,long comparedTime) {
       Date one;
       Date two;
       long day = 0;
       long hour = 0;
       long min = 0;
       one = new Date(currentTime);
       two = new Date(comparedTime);
       long time1 = one.getTime();
       long time2 = two.getTime();
       long diff ;
       if(time1<time2) {
           diff = time2 - time1;
       } else {
           diff = time1 - time2;
       }
       day = diff / DAY;
       hour = (diff / HOUR - day * 24);
       min = ((diff / MINUTE) - day * 24 * 60 - hour * 60);
       int value;
       // Every branch above the minute checks implies at least five minutes, so the result is 1
       // exactly when the absolute difference is 5 minutes (300000 ms) or more, and 0 otherwise;
       // e.g. 4 min 59 s returns 0.
       if(day>=5){
           value =1;
       }else if(day>=1){
           value =1;
       }else if(hour>=1){
           value =1;
       }else if(min>=5){
           value=1;
       }else if(min>2){
           value=0;
       }else{
           value=0;
       }
       return value;
   }

   /**
    * @param dayGap
    *            这个参数是当前的日期与选择的日期相隔的天数
    * @param target
    *            这个是Calendar选择的日期
    * @param date
    *            一个字符串类型的日期如：”2009-03-28“
    * @return 相隔不超过两天时返回前天、昨天、今天、明天或后天，否则原样返回日期字符串
    */
   private static String showDateDetail(int dayGap, Calendar target, String date) {
       // 判断日期间隔天数
       switch (dayGap) {
       // Gaps outside -2 to 2 match no case and the date string passed in is returned unchanged.
       case 0:
           date = TODAY;
           break;
       case -1:
           date = YESTERDAY;
           break;
       case 1:
           date = TOMORROW;
           break;
       case -2:
           date = BEFORE_YESTERDAY;
           break;
       case 2:
           date = AFTER_TOMORROW;
           break;
       }
       return date;

   }

   public static String getDateDetail(String date) {
       Calendar today = Calendar.getInstance();
       Calendar target = Calendar.getInstance();
       DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

       try {
           // Today is rebuilt from its yyyy-MM-dd string so it parses to local midnight, just as
           // target does; the field resets then leave both at midnight.
           today.setTime(df.parse(getCurrentDate()));
           today.set(Calendar.HOUR, 0);
           today.set(Calendar.MINUTE, 0);
           today.set(Calendar.SECOND, 0);

           target.setTime(df.parse(date));
           target.set(Calendar.HOUR, 0);
           target.set(Calendar.MINUTE, 0);
           target.set(Calendar.SECOND, 0);
       } catch (ParseException e) {
           e.printStackTrace();
           // An unparseable date returns null rather than the input string.
           return null;
       }
       // With both calendars at midnight, the difference divided by DAY is the signed day count;
       // e.g. tomorrow's date gives 1, which showDateDetail turns into TOMORROW.
       int dayGap = (int) ((target.getTimeInMillis() - today
               .getTimeInMillis()) / DAY);
       return showDateDetail(dayGap, target, date);
   }

   //////////////////////////////////////////////////////////////////////////
   ///////////////时间日期比较//////////////////////////

   public boolean isDateBefore(String date1, String date2) {
       // Not static, so a DateTools instance is needed; both strings must match the default
       // locale's default-style date-time format, and any parse failure returns false.
       try {
           DateFormat df = DateFormat.getDateTimeInstance();
           return df.parse(date1).before(df.parse(date2));
       } catch (ParseException e) {
           return false;
       }
   }
/* 点到的时间--------date1
* 最晚时间-------date2
* */
   @SuppressLint("SimpleDateFormat")
public static boolean compareDateTime(String currentTime,String startTime) {
       // Stays false unless the first time is strictly later, so equal times and unparseable input
       // both return false; strict before or after results are also printed to standard output.
       boolean isFirstBig=false;

       DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");

       try {

           Date date1=dateFormat.parse(currentTime);
           Date date2=dateFormat.parse(startTime);

           if (date1.getTime() > date2.getTime()) {
               System.out.println("M1--date1在date2后");
               isFirstBig= true;
           } else if (date1.getTime() < date2.getTime()) {
               System.out.println("M1--date1在date2前");
               isFirstBig= false;
           }

       } catch (Exception e) {
       }
       return isFirstBig;
   }

   //返回当前时间
   public static long getCurrentTime(){
       Date date=new Date();
       return date.getTime();
   }
   @SuppressLint("SimpleDateFormat")
public static String geYesterday(){//当前时间的前一天
       // Exactly 24 hours before now, formatted with the time of day and printed to standard
       // output before being returned.
       Date as = new Date(new Date().getTime() - DAY);
       SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       String time = matter1.format(as);
       System.out.println(time);
       return time;
   }

   //返回那一天的星期
   public static int dayForWeek(String pTime) {
       int dayForWeek;
       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
       Calendar c = Calendar.getInstance();
       try {
           // If parsing fails the calendar keeps the current time, so today's weekday is returned.
           c.setTime(format.parse(pTime));
       } catch (ParseException e) {
           e.printStackTrace();
       }
       // Calendar numbers Sunday 1 to Saturday 7; this maps to Monday 1 through Sunday 7, e.g.
       // Sunday gives 7 and Wednesday (4) gives 3.
       if(c.get(Calendar.DAY_OF_WEEK) == 1){
           dayForWeek = 7;
       }else{
           dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
       }
       return dayForWeek;
   }

   public static String getSelectDate(int year,int month,int day){
       String mMonth=String.valueOf(month);
       String mDay=String.valueOf(day);
       // Month and day under 10 get a leading zero, and month is written as given, so it must
       // already be 1-based; e.g. month 3, day 7 gives "-03-07 00:00:00" after the year.
       if(month<10) mMonth="0"+month;
       if(day<10) mDay="0"+day;
       return year+"-"+mMonth+"-"+mDay+" 00:00:00";
   }
}
