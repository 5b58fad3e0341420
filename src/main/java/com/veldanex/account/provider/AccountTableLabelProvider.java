/*
 * Renders one account table row into the text of each column; the row is an array holding an
 * AccountInfo and its Card.
 */
package com.veldanex.account.provider;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;

import java.math.RoundingMode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AccountTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Index 0 must be an AccountInfo and index 1 a Card; column 0 and columns past 9 fall
		// through to null.
		Object[] obj = (Object[])element;
		AccountInfo p = (AccountInfo)obj[0];
		Card c = (Card)obj[1];
		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			return p.getAccountNo();
		} else if (columnIndex == 3) {
			return ComboItemList.getCardUseById(c.getUseTypeId());
		} else if (columnIndex == 4) {
			return p.getRewards() + "";
		} else if (columnIndex == 5) {
			// Money columns are rounded to two decimals, half up, so 12.345 shows as 12.35 and 7
			// shows as 7.00.
			return p.getAmount().setScale(2, RoundingMode.HALF_UP) + "";
		} else if (columnIndex == 6) {
			return p.getTotalTransAmt().setScale(2, RoundingMode.HALF_UP) + "";
		} else if (columnIndex == 7) {
			return p.getCardTransAmt().setScale(2, RoundingMode.HALF_UP) + "";
		} else if (columnIndex == 8) {
			return p.getCashTransAmt().setScale(2, RoundingMode.HALF_UP) + "";
		} else if (columnIndex == 9) {
			// A status of 0 shows as normal, and any other value shows as locked.
			return p.getStatus().equals("0") ? "正常" : "锁定";
		}
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
