/*
 * Builds an ordered list of string maps, one per addItem call, keyed "titre", "description" and
 * "img"; getItems returns the list itself, not a copy.
 */
package com.welmetra.digitalr.truck.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoList {	
	ArrayList<Map<String,String>> items = new ArrayList<Map<String,String>>();


	public ArrayList<Map<String,String>> getItems(){
		return items;
	}
	
	public void addItem(String intitle, String descr, int img){
		Map<String,String> item = new HashMap<String,String>();
	     
	     item.put("titre", intitle);
	     item.put("description", descr);
	     // Every map value is a String, so the image id is stored as decimal text.
	     item.put("img", String.valueOf(img));
	     this.items.add(item);
	}
}
