/*
 * Plain holder for one T_FUNCTION row.
 */
package com.veldanex.server.po;

// 功能(菜单)，index 为功能序号
public class Function {

	private String id;
	private String name;
	/**
	 * Read from the functionIndex column and used as the key of an operator's function map.
	 */
	private int index;

	public Function() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
