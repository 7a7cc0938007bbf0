/*
 * Rate-limits repeated actions: isValid returns true, and restarts the interval, only when more
 * than iTimerGap ms have passed since the last valid call. The constructor stamps the current
 * time, so a call within the first gap returns false.
 */
package com.alnora.ahjhs.happytour.utils;

import java.util.Date;

/**类名：TimerSet.java<br/>
 * 功能：提供简单的一个时间间隔判断的类，用于判断对应的一种刷新有效性<br/>
 *
 */
public class TimerSet {
	Date lastDate = null;
	int iTimerGap = 0;

	/** 用于判断对应的一种刷新有效性; 先创建一个实例对象<br/>
	 * @param iTimerGap:定时器间隔，ms为单位<br/>
	 */
	public TimerSet(int iTimerGap){
		this.iTimerGap = iTimerGap;
		lastDate = new Date();//先赋值一个初始值
	}

	/** 调用此方法进行判断，同时更新有效时间戳<br/>
	 * @return 返回定时器是否有效<br/>
	 */
	public boolean isValid(){
		Date date = new Date();
		boolean bValid = true;
		if(lastDate == null)
		{
			lastDate = date;
		}else{
			long lTimeDiff = date.getTime() - lastDate.getTime();
			// With a gap of 1000, calls at 500 and 1200 ms return false and true; a further call
			// at 1800 ms returns false, since only 600 ms have passed since the reset.
			if(lTimeDiff>iTimerGap){//大于timer间隔才有效,同时更新日期
				bValid = true;
				lastDate = date;
			}else{
				bValid = false;
			}
		}

		return bValid;
	}
}
