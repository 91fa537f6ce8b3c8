/*
 * Holds one device's type code and address string together with the views that show its state. The
 * state view is one of four kinds: a single image, a progress bar, a text view, or a list of
 * images. Every instance also carries a refresh image and a layout. Each constructor fills only
 * its own kind of state view and leaves the others null, so callers must check which getter
 * returns a non-null view. Two constructors also record a status type string.
 */
package com.galvonor.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class Address {

	private int type;
	private String address;
	private ImageView imgDevice;
	private ImageView imgRefresh;
	private ProgressBar progressDevice;
	private TextView txtDevice;
	private ArrayList<ImageView> arrImage;
	private LinearLayout ll;
	private Boolean status;
	private String status_type;

	/**
	 * Image variant. The progress bar, text view, image list and status type stay null.
	 */
	public Address(int type, String address, ImageView imgDevice,
			ImageView imgRefresh, LinearLayout llayout) {
		setType(type);
		setAddress(address);
		setImgDevice(imgDevice);
		setImgRefresh(imgRefresh);
		setLinearLayout(llayout);
	}

	/**
	 * Progress-bar variant. The image view, text view, image list and status type stay null.
	 */
	public Address(int type, String address, ProgressBar progressDevice,
			ImageView imgRefresh, LinearLayout ll) {
		setType(type);
		setAddress(address);
		setProgressDevice(progressDevice);
		setImgRefresh(imgRefresh);
		setLinearLayout(ll);
	}

	/**
	 * Same as the progress-bar variant, plus a status type string.
	 */
	public Address(int type, String address, ProgressBar progressDevice,
			ImageView imgRefresh, LinearLayout ll, String status_type) {
		setType(type);
		setAddress(address);
		setProgressDevice(progressDevice);
		setImgRefresh(imgRefresh);
		setLinearLayout(ll);
		setStatusType(status_type);
	}

	/**
	 * imgDevice stays null here; only the text view shows the device state.
	 */
	public Address(int type, String address, TextView txtDevice,
			ImageView imgRefresh, LinearLayout ll) {
		setType(type);
		setAddress(address);
		setTxtDevice(txtDevice);
		setImgRefresh(imgRefresh);
		setLinearLayout(ll);
	}

	/**
	 * Image-list variant. The list reference is stored as given, so later changes the caller makes
	 * to it are seen here.
	 */
	public Address(int type, String address,
			ArrayList<ImageView> arr_imgDevice, ImageView imgRefresh,
			LinearLayout ll) {
		setType(type);
		setAddress(address);
		setArrImgDevice(arr_imgDevice);
		setImgRefresh(imgRefresh);
		setLinearLayout(ll);
	}

	/**
	 * Same as the image-list variant, plus a status type string.
	 */
	public Address(int type, String address,
			ArrayList<ImageView> arr_imgDevice, ImageView imgRefresh,
			LinearLayout ll, String status_type) {
		setType(type);
		setAddress(address);
		setArrImgDevice(arr_imgDevice);
		setImgRefresh(imgRefresh);
		setLinearLayout(ll);
		setStatusType(status_type);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ImageView getImgDevice() {
		return imgDevice;
	}

	public void setImgDevice(ImageView imgDevice) {
		this.imgDevice = imgDevice;
	}

	public void setImgRefresh(ImageView imgRefresh) {
		this.imgRefresh = imgRefresh;
	}

	public ImageView getImgRefresh() {
		return imgRefresh;
	}

	public ProgressBar getProgressDevice() {
		return progressDevice;
	}

	public void setProgressDevice(ProgressBar progressDevice) {
		this.progressDevice = progressDevice;
	}

	public TextView getTxtDevice() {
		return txtDevice;
	}

	public void setTxtDevice(TextView txtDevice) {
		this.txtDevice = txtDevice;
	}

	public void setArrImgDevice(ArrayList<ImageView> arrImage) {
		this.arrImage = arrImage;
	}

	/**
	 * Returns the list set through setArrImgDevice, which is null unless one of the image-list
	 * constructors or that setter was used.
	 */
	public ArrayList<ImageView> getImgArrDevice() {
		return this.arrImage;
	}

	/**
	 * Stores the layout in the field ll. getLinearLayout returns that same reference.
	 */
	public void setLinearLayout(LinearLayout ll) {
		this.ll = ll;
	}

	public LinearLayout getLinearLayout() {
		return this.ll;
	}

	public void setStatusType(String status_type) {
		this.status_type = status_type;
	}

	public String getStatusType() {
		return this.status_type;
	}
}
