/*
 * Mouse listener for a TableViewer that turns a left press on any cell past the first column into
 * a toggle of that row's checkbox.
 */
package com.veldanex.server.common;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TableItem;

/**
 * 表格鼠标事件：左键点击复选框列以外的单元格时切换该行的选中状态
 */
public class MouseAdapterForTable extends MouseAdapter {

	private TableViewer tableViewer;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Button 1 is the left button; right and middle presses are ignored.
		if (e.button != 1) {
			return;
		}
		// 点击在复选框列或表格外时返回，复选框列由复选框自己处理
		ViewerCell vc = tableViewer.getCell(new Point(e.x, e.y));
		if (vc == null || vc.getColumnIndex() == 0 || !(vc.getItem() instanceof TableItem)) {
			return;
		}
		TableItem item = (TableItem) vc.getItem();
		item.setChecked(!item.getChecked());
	}
}
