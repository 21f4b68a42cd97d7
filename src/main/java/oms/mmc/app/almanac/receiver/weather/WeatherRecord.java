/*
 * Plain holder for one weather_data row, filled by WeatherRecordStore from a cursor.
 */
package oms.mmc.app.almanac.receiver.weather;

public class WeatherRecord {
	public long recordId;
	
	public long beginTime;
	
	public long endTime;
	
	public String actionContent;
	
	public String title;
	
	public String content;
	
}
