package org.eclipse.swt.widgets;

/**
 * 下拉列表：按顺序列出各项，第i项即下拉框的第i个索引
 */
public class CMCombo extends Combo {

	private ComboItem[] items;

	// The boolean is kept for the callers' signature; it does not change the list.
	public CMCombo(Composite parent, int style, ComboItem[] items, boolean flag) {
		super(parent, style);
		// Null is treated as an empty list, so getComboItem never indexes null.
		this.items = items == null ? new ComboItem[0] : items;
		for (int i = 0; i < this.items.length; i++) {
			add(this.items[i].getText());
		}
	}

	// 当前选中项，未选中时返回值为空的项（不返回null）
	public ComboItem getComboItem() {
		int index = getSelectionIndex();
		if (index < 0 || index >= items.length) {
			return new ComboItem("", "");
		}
		return items[index];
	}

	/**
	 * The empty override lets this class extend an SWT widget, which SWT otherwise refuses.
	 */
	@Override
	protected void checkSubclass() {
	}
}
