/*
 * Plain bean holding an id, a name and its cities. setCitys keeps the given list itself, so later
 * changes to that list show here; citys is null until set.
 */
package com.raltelio.dingdinglawyer.bean;

import java.util.LinkedList;

/**
 * 省份(或咨询类别)及其城市
 */
public class Province {
	private int id;
	private String name;
	private LinkedList<City> citys;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LinkedList<City> getCitys() {
		return citys;
	}

	public void setCitys(LinkedList<City> citys) {
		this.citys = citys;
	}
}
