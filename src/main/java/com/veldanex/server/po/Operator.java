/*
 * Plain holder for one T_OPERATOR row; Global keeps the logged-in one.
 */
package com.veldanex.server.po;

// 操作员
public class Operator {

	private String id;
	private String name;

	public Operator() {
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
}
