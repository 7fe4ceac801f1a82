/*
 * Holds one timetable row as three strings: a day name and one time each for Funchal and Porto
 * Santo. The constructor sets all three together, and each can then be read or replaced on its
 * own.
 */
package pt.daldator.android.Model;

public class TimeTableRow {
	private String dayName;
	private String funchalTime;
	private String portoSantoTime;
	
	//Constructor
	public TimeTableRow(String dayName, String funchalTime,
			String portoSantoTime) {
		super();
		this.dayName = dayName;
		this.funchalTime = funchalTime;
		this.portoSantoTime = portoSantoTime;
	}
	public String getDayName() {
		return dayName;
	}
	public void setDayName(String dayName) {
		this.dayName = dayName;
	}
	public String getFunchalTime() {
		return funchalTime;
	}
	public void setFunchalTime(String funchalTime) {
		this.funchalTime = funchalTime;
	}
	public String getPortoSantoTime() {
		return portoSantoTime;
	}
	public void setPortoSantoTime(String portoSantoTime) {
		this.portoSantoTime = portoSantoTime;
	}
	

}
