/*
 * Serializable order record whose natural order is ascending distance2Driver. setDriverXY computes
 * that distance with the haversine formula on an Earth radius of 6378.137 km. It measures from the
 * driver's point to the order's fahuogeox/fahuogeoy point, with y used as latitude. It must run on
 * each order before sorting.
 */
package org.sydero.order.common;

import java.io.Serializable;
import java.util.Date;

public class BaseOrderPo implements Serializable ,Comparable<BaseOrderPo>{

	public long id;
	
	public String orderno;
	public int usernum;//人数
	public float distance;//起始地距离
	
	public float distance2Driver;//车主到出发点距离
	public String fahuoaddress;
	public String shouhuoaddress;
	public String descrip;
	public Date fahuotime;
	public float fahuogeox;
	public float fahuogeoy;
	//车辆信息
	public String cartype;

	private static final double EARTH_RADIUS = 6378.137;
	
	public int compareTo(BaseOrderPo _po) {
		//正序排
		return distance2Driver<_po.distance2Driver?-1
			:(distance2Driver==_po.distance2Driver?0:1);
	}
	public void setDriverXY(float driverX,float driverY){
		double radLat1 = rad(driverY);
		double radLat2 = rad(fahuogeoy);
		double a = radLat1 - radLat2;
		double b = rad(driverX) - rad(fahuogeox);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
				Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds the distance to six decimal places in km, for example 2.3456789 becomes 2.345679.
		s = Math.round(s * 1000000) / 1000.0/1000.0;
		
		// Scales the straight-line distance by 1.2 and truncates to one decimal: 2.345679 km gives
		// (int) 28.148 = 28, then 2.8.
		distance2Driver=(int) (s*12)/10f;
		// Results under 0.1, including identical points, become 0.1, so no order shows a zero
		// distance.
		if(distance2Driver<0.1){
			distance2Driver=0.1f;
		}
	}
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
	
	
}
