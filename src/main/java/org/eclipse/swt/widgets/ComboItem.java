/*
 * Holds one combo entry: the text shown and the value it carries, both set once by the
 * constructor.
 */
package org.eclipse.swt.widgets;

/**
 * 下拉列表项：显示文本和对应的值
 */
public class ComboItem {

	private String text;
	private String value;

	public ComboItem(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
