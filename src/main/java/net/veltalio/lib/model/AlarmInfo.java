/*
 * Holds one alarm's settings and converts them between three wire forms: a 4-byte packed array, a
 * 6-int array and a 48-bit long flag. getAlarmFlag packs the same layout that the long constructor
 * and setAlarmInfoByFlag unpack. An array of the wrong length gives an all-zero alarm with
 * isDisplay false, while a successful decode sets isDisplay true. Every constructor and
 * setAlarmInfoByFlag reset name to "".
 */
package net.veltalio.lib.model;

/**
 * 
 * 闹钟数据模型
 *
 */
public class AlarmInfo {
	
	private final int BIT_NUM_1_BYTE=8;
	private final int ALARM_BYTE_NUM=4;
	
	private int hour,minute,week,index;
	private boolean isOn,isRepeat,isDisplay;
	private String name;
	
	public AlarmInfo() {
		hour=0;
		minute=0;
		week=0;
		index=0;
		isOn=false;
		isRepeat=false;
		isDisplay=false;
		name="";
	}
	
	/**
	 * @param data 
	 * <p>byte[0]时</p> 
	 * <p>byte[1]分</p> 
	 * <p>byte[2]星期，每一位代表一天</p>
	 * <p>byte[3]bit0 保存是否重复下一周</p>
	 * <p>byte[3]高4位save 编号</p>
	 * <p>byte[3]bit1 控制是否开启闹钟</p>
	 * 
	 * 
	 */
	public AlarmInfo(byte[] data){
		// Anything but exactly 4 bytes, including null, keeps the zero defaults.
		if(null==data||data.length!=ALARM_BYTE_NUM){
			hour=0;
			minute=0;
			week=0;
			index=0;
			isOn=false;
			isRepeat=false;
			isDisplay=false;
		}else{
			hour=(int)(data[0]&0xff);
			minute=(int)(data[1]&0xff);
			// Masking with 0xfe clears bit 0, so only bits 1-7 carry days; every decode path and
			// getAlarmFlag apply the same mask.
			week=(int)(data[2]&0xfe);
			isRepeat=(data[3]&0x01)==1;
			// Example: data[3]=0x23 gives index 2 (high nibble), isOn true (bit 1) and isRepeat
			// true (bit 0).
			index=(int)((data[3]&0xf0)>>4);
			isOn=(int)((data[3]&0x02)>>1)==1;
			isDisplay=true;
		}
		name="";
	}
	
	/**
	 * @param data
	 * <p>data[0]时</p> 
	 * <p>data[1]分</p> 
	 * <p>data[2]星期，每一位代表一天</p>
	 * <p>data[3]为1时 重复下一周</p>
	 * <p>data[4] 编号</p>
	 * <p>data[5]bit0 控制是否开启闹钟</p>
	 * 
	 * 
	 */
	public AlarmInfo(int[] data){
		// Needs exactly 6 ints; hour, minute and index are copied unmasked, unlike the byte form.
		if(null==data||data.length!=(ALARM_BYTE_NUM+2)){
			hour=0;
			minute=0;
			week=0;
			index=0;
			isOn=false;
			isRepeat=false;
			isDisplay=false;
		}else{
			hour=data[0];
			minute=data[1];
			week=(int)(data[2]&0xfe);
			isRepeat=data[3]==1;
			index=data[4];
			isOn=(data[5]&0x01)==1;
			isDisplay=true;
		}
		name="";
	}
	
	/**
	 * Unpacks the layout written by getAlarmFlag; bit 47 is not read back.
	 */
	public AlarmInfo(long alarmFlag){
		hour=(int)(alarmFlag&0xff);
		minute=(int)((alarmFlag>>8)&0xff);
		week=(int)((alarmFlag>>16)&0x000000fe);
		isRepeat=((alarmFlag>>24)&0xff)==1?true:false;
		index=(int)((alarmFlag>>32)&0xff);
		isOn=((alarmFlag>>40)&0x01)==1?true:false;
		isDisplay=true;
		name="";
	}
	
	/**
	 * Example: 07:30, week 0x3e, repeat, index 2, on gives 0x8102013E1E07. Bit 47 is set whether
	 * or not the alarm is on, and bit 40 carries isOn. The (long) casts keep the shifts by 32 and
	 * more in 64-bit arithmetic.
	 */
	public long getAlarmFlag(){
		long str=0l;
		str|=(0xff&hour);
		str|=(0xff&minute)<<8;
		str|=(0x000000fe&week)<<16;
		str|=(isRepeat?(long)1:(long)0)<<24;
		str|=(long)(0xff&index)<<32;
		str|=(isOn?(((long)1<<40)|((long)1<<47)):((long)1<<47));
		
		return str;
	}
	
	public int getHour(){
		return hour;
	}
	
	public int getIndex(){
		return index;
	}
	
	public int getMinute(){
		return minute;
	}
	
	public String getName(){
		return name;
	}
	
	public int getWeek(){
		return week;
	}
	
	public boolean isDisplay(){
		return isDisplay;
	}
	
	public boolean isOn(){
		return isOn;
	}
	
	public boolean isRepeat(){
		return isRepeat;
	}
	
	/**
	 * Same unpacking as the long constructor, so an existing instance can be reused.
	 */
	public void setAlarmInfoByFlag(long alarmFlag){
		hour=(int)(alarmFlag&0xff);
		minute=(int)((alarmFlag>>8)&0xff);
		week=(int)((alarmFlag>>16)&0x000000fe);
		isRepeat=((alarmFlag>>24)&0xff)==1?true:false;
		index=(int)((alarmFlag>>32)&0xff);
		isOn=((alarmFlag>>40)&0x01)==1?true:false;
		isDisplay=true;
		name="";
	}
	
	public void setHour(int hour){
		this.hour= hour;
	}
	
	public void setIndex(int index){
		this.index= index;
	}
	
	public void setIsDisplay(boolean isDisplay){
		this.isDisplay=isDisplay;
	}
	
	public void setIsOn(boolean isOn){
		this.isOn= isOn;
	}
	
	public void setIsRepeat(boolean isRepeat){
		this.isRepeat=isRepeat;
	}
	
	public void setMinute(int minute){
		this.minute= minute;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setWeek(int week){
		this.week= week;
	}

	@Override
	public String toString() {
		return "AlarmInfo{" +
				"hour=" + hour +
				", index=" + index +
				", isDisplay=" + isDisplay +
				", isOn=" + isOn +
				", isRepeat=" + isRepeat +
				", minute=" + minute +
				", name='" + name + '\'' +
				", week=" + week +
				'}';
	}
}
