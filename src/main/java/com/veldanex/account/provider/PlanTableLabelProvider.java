/*
 * Renders a Plan as table text: its id, its name, a label for its discount rule type, and its
 * creation time.
 */
package com.veldanex.account.provider;

import com.veldanex.server.po.Plan;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PlanTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Plan p = (Plan)element;
		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			return p.getName();
		} else if (columnIndex == 3) {
			// A plan without a discount rule is treated as having an empty type, which falls
			// through to the not-set label.
			String ruleType = p.getDiscountRule() == null ? "" : p.getDiscountRule().getRuleType();
			// Type 1 means a discount by spending range, and type 2 a discount by points range.
			if("1".equals(ruleType)) {
				return "根据消费区间进行打折";
			} else if("2".equals(ruleType)) {
				return "根据积分区间进行打折";
			} else {
				return "未设置打折方案";
			}
			
		} else if (columnIndex == 4) {
			return p.getCreateTime();
		}
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
