/*
 * Base for list views: a subclass builds its widgets in createComposite, and createPartControl
 * then wires each operation button the subclass created. Query and new run their hook and then
 * initData, which reloads the table from cftBaseService.findList with the query map obj and the
 * sort map po. Modify and delete first read the checked rows through one CheckboxTableViewer over
 * table; modify needs exactly one row, while delete needs at least one row and a confirmation, and
 * then shows the message initDelete returns. readOnlyFlag takes effect only when initOperateGroup
 * is called.
 */
package org.eclipse.ui.part;

import com.veldanex.server.service.CftBaseService;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

/**
 * 列表视图基类：子类在createComposite中创建控件和按钮，本类连接查询、新增、修改、删除按钮
 */
public abstract class CMViewPart extends ViewPart {

	protected Composite composite;
	protected Group operateGroup;
	protected Button queryBtn;
	protected Button newBtn;
	protected Button modifyBtn;
	protected Button deleteBtn;
	protected TableViewer tableViewer;
	protected Table table;
	protected CMTableColumn allCheckColumn;

	// 排序条件：sortField、sortOrder(asc/desc)
	protected Map<String, String> po = new HashMap<String, String>();
	// 查询条件
	protected Map<String, String> obj = new HashMap<String, String>();
	protected CftBaseService cftBaseService;
	protected ServiceFactory serviceFactory = ServiceFactory.getInstance();
	// 只读时操作按钮不可用
	protected boolean readOnlyFlag;

	// 创建视图的控件，子类实现
	public abstract void createComposite(Composite parent);

	protected abstract void initQuery();

	protected abstract void initNew();

	protected abstract void initModify(Object[] selectedRows);

	// 删除选中行，返回提示信息
	protected abstract String initDelete(Object[] selectedRows);

	@Override
	public void createPartControl(Composite parent) {
		// Must run first: table and the buttons are read right after it, so createComposite has to
		// assign them.
		createComposite(parent);
		// 只建一次，用来读取勾选的行
		final CheckboxTableViewer ctv = new CheckboxTableViewer(table);

		// 查询
		if (queryBtn != null) {
			queryBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					initQuery();
					// Each hook is followed by initData, so the list reflects whatever the hook
					// changed in obj, po or the stored data.
					initData();
				}
			});
		}

		// 新增
		if (newBtn != null) {
			newBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					initNew();
					initData();
				}
			});
		}

		// 修改：只能选择一条记录
		if (modifyBtn != null) {
			modifyBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] selectedRows = ctv.getCheckedElements();
					// No checked rows and two or more checked rows get separate messages, so
					// initModify only ever receives exactly one row.
					if (selectedRows == null || selectedRows.length == 0) {
						MsgDialog.openInformation(null, "提示", "请选择一条记录！");
						return;
					} else if (selectedRows.length != 1) {
						MsgDialog.openInformation(null, "提示", "只能选择一条记录！");
						return;
					}
					initModify(selectedRows);
					initData();
				}
			});
		}

		// 删除：至少选择一条记录，确认后删除
		if (deleteBtn != null) {
			deleteBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] selectedRows = ctv.getCheckedElements();
					if (selectedRows == null || selectedRows.length == 0) {
						MsgDialog.openInformation(null, "提示", "请选择要删除的记录！");
						return;
					}
					// Cancelling leaves the data and the list untouched; initData runs only after
					// initDelete.
					if (!MsgDialog.openConfirm(deleteBtn.getShell(), "删除提示", "确定删除")) {
						return;
					}
					String msg = initDelete(selectedRows);
					MsgDialog.openInformation(null, "删除提示", msg);
					initData();
				}
			});
		}
	}

	// 按查询条件和排序条件加载列表
	public void initData() {
		// findList gets the shared maps themselves, so criteria or sort keys a subclass put into
		// obj or po stay in force until it removes them.
		tableViewer.setInput(cftBaseService.findList(obj, po));
	}

	// 按只读标志设置操作按钮是否可用
	public void initOperateGroup() {
		// Before the group exists or after it is disposed, this returns without touching anything.
		if (operateGroup == null || operateGroup.isDisposed()) {
			return;
		}
		Control[] children = operateGroup.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Only direct Button children are toggled; buttons nested in inner composites keep
			// their state.
			if (children[i] instanceof Button) {
				children[i].setEnabled(!readOnlyFlag);
			}
		}
	}

	// 显示视图时加载列表
	public void show() {
		initData();
	}

	@Override
	public void setFocus() {
		if (table != null && !table.isDisposed()) {
			table.setFocus();
		}
	}
}
