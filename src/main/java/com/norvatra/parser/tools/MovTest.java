/*
 * Runs getGpsData on one MOV file and prints each record's longitude, latitude, speed, date and
 * time; a null result ends the run without output.
 */
package com.norvatra.parser.tools;

import java.util.ArrayList;

public class MovTest {

	public static void main(String[] args) {
		Object object = GpsSolver.getInstance().getGpsData("D:\\Rev\\2018_0401_190910_216.MOV");
		if (object == null) {

			return;
		}
		// A non-null result for a MOV path is an ArrayList of RMCInfo, so both casts hold.
		ArrayList<Object> al = (ArrayList<Object>) object;
		for (int i = 0; i < al.size(); i++) {
			RMCInfo rmc = (RMCInfo) al.get(i);
			System.out.println("经度:" + rmc.getLon());
			System.out.println("纬度:" + rmc.getLat());
			System.out.println("速度:" + rmc.getSpeed());
			System.out.println("时间: 20" + rmc.getYear() + "/" + rmc.getMonth() + "/" + rmc.getDay() + "\n" + "时间:"
					+ rmc.getHour() + "/" + rmc.getMinute() + "/" + rmc.getSecond());
		}
	}

}
