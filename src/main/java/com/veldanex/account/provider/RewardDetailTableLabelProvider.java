/*
 * Shows a reward rule detail row, given as a hyphen-separated string of five fields, one field per
 * column from 1 to 5.
 */
package com.veldanex.account.provider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RewardDetailTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// A field that itself holds a hyphen would shift every later column.
		String[] rule = element.toString().split("-");
		if (columnIndex == 1) {
			return rule[0];
		} else if (columnIndex == 2) {
			return rule[1];
		} else if (columnIndex == 3) {
			return rule[2];
		} else if (columnIndex == 4) {
			String type = rule[3];
			// Type 1 labels a fixed-amount calculation, type 2 a ratio calculation, and anything
			// else shows a dash.
			if("1".equals(type)) {
				return "按定额计算";
			} else if("2".equals(type)) {
				return "按比率计算";
			} else {
				return "-";
			}
		} else if (columnIndex == 5) {
			return rule[4];
		}
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
