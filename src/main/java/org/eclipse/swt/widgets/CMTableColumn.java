/*
 * Builds table columns. A column titled ALL_CHECK toggles the check on every row when its header
 * is clicked. The sorting constructor records the field and direction in the shared map, shows the
 * sort arrow and has the view reload.
 */
package org.eclipse.swt.widgets;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.part.CMViewPart;

/**
 * 表格列：标题为"全选"的列点击列头时全选/全不选；带排序字段的列点击列头时排序
 */
public class CMTableColumn extends TableColumn {

	public static final String ALL_CHECK = "全选";

	public CMTableColumn(Table table, int style, int align, boolean resizable,
			int width, String title) {
		super(table, style);
		setAlignment(align);
		setResizable(resizable);
		setWidth(width);
		setText(title);
		if (ALL_CHECK.equals(title)) {
			addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					checkAll();
				}
			});
		}
	}

	public CMTableColumn(Table table, int style, int align, boolean resizable,
			int width, String title, final Map<String, String> po,
			final String sortField, final CMViewPart view) {
		this(table, style, align, resizable, width, title);
		// Added on top of any ALL_CHECK listener set up by the first constructor.
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 第一次按升序，再次点击同一列时升序降序切换
				String sortOrder = "asc";
				// Repeated clicks on one column cycle asc, desc, asc; clicking another column
				// starts again at asc.
				if (sortField.equals(po.get("sortField"))
						&& "asc".equals(po.get("sortOrder"))) {
					sortOrder = "desc";
				}
				po.put("sortField", sortField);
				po.put("sortOrder", sortOrder);
				getParent().setSortColumn(CMTableColumn.this);
				getParent().setSortDirection("asc".equals(sortOrder) ? SWT.UP : SWT.DOWN);
				// Called last, once po and the sort arrow are set.
				view.initData();
			}
		});
	}

	// 全部选中时全部取消，否则全部选中
	private void checkAll() {
		TableItem[] items = getParent().getItems();
		// Starts false for an empty table, where the loops then do nothing; a single unchecked row
		// means all rows get checked.
		boolean allChecked = items.length > 0;
		for (int i = 0; i < items.length; i++) {
			if (!items[i].getChecked()) {
				allChecked = false;
				break;
			}
		}
		for (int i = 0; i < items.length; i++) {
			items[i].setChecked(!allChecked);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
