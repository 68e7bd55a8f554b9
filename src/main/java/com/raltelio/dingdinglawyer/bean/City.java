/*
 * Plain bean holding an id and a name, with no checks; the name may be null.
 */
package com.raltelio.dingdinglawyer.bean;

/**
 * 城市(或咨询子类)
 */
public class City {
	private int id;
	private String name;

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
}
