package com.welmetra.digitalr.truck.classes;

/**
 * One row of the signal type list: icon, title, description and the designer layout it opens.
 * The selected row carries the arrow.
 */
public class SignalTypeItem {
	private final int icon;
	private final String title;
	private final String description;
	private final int layoutId;
	private boolean selected;

	public SignalTypeItem(int icon, String title, String description, int layoutId) {
		this.icon = icon;
		this.title = title;
		this.description = description;
		this.layoutId = layoutId;
	}

	public int getIcon() { return icon; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public int getLayoutId() { return layoutId; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public boolean hasArrow() { return selected; }
}
