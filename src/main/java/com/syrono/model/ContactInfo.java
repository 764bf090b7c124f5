package com.syrono.model;

import android.graphics.Bitmap;

/**
 * Name and photo of a phone number from the contacts database.
 */
public class ContactInfo {
	private String name;
	private String number;
	private Bitmap photo;
	private boolean hasPhoto = false;

	public void markHasPhoto() { this.hasPhoto = true; }
	public boolean hasPhoto() { return this.hasPhoto; }
	public Bitmap getPhoto() { return this.photo; }
	public void setPhoto(Bitmap photo) { this.photo = photo; }
	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return this.number; }
	public void setNumber(String number) { this.number = number; }
}
