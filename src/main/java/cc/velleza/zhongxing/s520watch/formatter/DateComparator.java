/*
 * Orders SHX520Pedometer records by ascending getUDate value, using that value's own compareTo;
 * any other argument type fails the cast.
 */
package cc.velleza.zhongxing.s520watch.formatter;

import cc.velleza.zhongxing.s520watch.entity.SHX520Pedometer;

import java.util.Comparator;

public class DateComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		SHX520Pedometer s1 = (SHX520Pedometer) o1;
		SHX520Pedometer s2 = (SHX520Pedometer) o2;
		return s1.getUDate().compareTo(s2.getUDate());
	}

}
