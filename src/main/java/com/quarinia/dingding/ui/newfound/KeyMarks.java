/*
 * Keeps one lazily created shared instance with a type string and an ordered list of marks that
 * callers add, remove, clear and read back joined into one string.
 */
package com.quarinia.dingding.ui.newfound;

import java.util.ArrayList;
import java.util.List;

public class KeyMarks{
	private static KeyMarks km;
	private List<String>marks=new ArrayList<String>();
	private String type;
	
	private KeyMarks(){
	}

	public static KeyMarks getInstance(){
		if(km ==null){
			km = new KeyMarks();
		}
		return km ;
	
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getMark(){
		// Each mark gets a trailing space, so marks a and b give "a b ".
		String mark="";
		for(int i=0;i<marks.size();i++){
			mark =mark+marks.get(i)+" ";
		}
		return mark;
	}
	public void addMark(String mark){
		marks.add(mark);
	}
	public void removeMark(String mark){
		marks.remove(mark);
	}
	public void clearMark(){
		marks.clear();
	}
	
}
