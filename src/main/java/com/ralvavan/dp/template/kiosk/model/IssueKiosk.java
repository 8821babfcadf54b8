/*
 * Adds local download, extraction and deletion tracking to a kiosk Issue: two progress integers
 * and five flags, all reset by init whenever an instance is built. The copy constructor lifts an
 * existing Issue into this type by copying its properties. Custom serialization hooks write and
 * read six of the tracking values after the default field data, in a fixed order that the reader
 * must mirror.
 */
package com.ralvavan.dp.template.kiosk.model;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * {@link Issue} extension holding download, extraction and deletion state.
 */
public class IssueKiosk extends Issue implements Serializable{
	
	/**
	 * Streams written with a different value are rejected on read with InvalidClassException, so
	 * keep it unless the stored form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	public IssueKiosk(){
		super();
		init();
	}

	/**
	 * Copies sixteen properties from the given Issue through its setters and does not keep the
	 * source object. The tracking state is never taken from the source, even when it is already an
	 * IssueKiosk, because init runs afterwards and resets it. A null argument throws
	 * NullPointerException at the first getter.
	 */
	public IssueKiosk(Issue issue){
		this.setAvailability(issue.getAvailability());
		this.setAcquired(issue.isAcquired());
		this.setBuying(issue.isBuying());
		this.setDescription(issue.getDescription());
		this.setId(issue.getId());
		this.setManifest(issue.getManifest());
		this.setName(issue.getName());
		this.setPublicationDate(issue.getPublicationDate());
		this.setRead(issue.isRead());
		this.setReadDate(issue.getReadDate());
		this.setTest(issue.isTest());
		this.setTitle(issue.getTitle());
		this.setType(issue.getType());
		this.setVersion(issue.getVersion());
		this.setMetaData(issue.getMetaData());
		this.setProduct(issue.getProduct());
		
		init();
	}
	
	/**
	 * Resets all download, extraction and deletion state.
	 */
	protected void init(){
		_isDownloadStarted = false;
		_isDownloading = false;
		_isExtracting = false;
		_isDownloadCancelling = false;
		_isDeleting = false;
		_downloadProgress = 0;
		_extractProgress = 0;
	}

	// /////////////////////////////////////////////////////
	//  Component business
	// /////////////////////////////////////////////////////
	private  int 		_downloadProgress;
	/**
	 * This class stores whatever the setters pass and puts no range on either progress value.
	 */
	private  int 		_extractProgress;
	private  boolean 	_isDownloading;
	private  boolean 	_isExtracting;
	private  boolean 	_isDownloadStarted;
	/**
	 * Unlike the other tracking values, this flag is not among the values writeObject writes
	 * explicitly.
	 */
	private boolean 	_isDownloadCancelling;
	private  boolean	_isDeleting;

	/**
	 * @return the _downloadProgress
	 */
	public int getDownloadProgress() {
		return _downloadProgress;
	}

	/**
	 * @param _downloadProgress the _downloadProgress to set
	 */
	public void setDownloadProgress(int _downloadProgress) {
		this._downloadProgress = _downloadProgress;
	}

	/**
	 * @return the _extractProgress
	 */
	public int getExtractProgress() {
		return _extractProgress;
	}

	/**
	 * @param _extractProgress the _extractProgress to set
	 */
	public void setExtractProgress(int _extractProgress) {
		this._extractProgress = _extractProgress;
	}

	/**
	 * @param isDownloadCancelling true if the download is being cancelled
	 */
	public void setDownloadCancelling(boolean isDownloadCancelling){
		this._isDownloadCancelling = isDownloadCancelling;
	}

	/**
	 * @return true if the download is being cancelled
	 */
	public boolean isDownloadCancelling(){
		return _isDownloadCancelling;
	}

	public void setDeleting(boolean _isDeleting){
		this._isDeleting = _isDeleting;
	}

	public boolean isDeleting(){
		return _isDeleting;
	}

	public void setDownloading(boolean _isDownloading) {
		this._isDownloading = _isDownloading;
	}

	public boolean isDownloading() {
		return _isDownloading;
	}

	public  void setExtracting(
			boolean _isExtracting) {
		this._isExtracting = _isExtracting;
	}

	public boolean isExtracting() {
		return _isExtracting;
	}
	/**
	 * @return the _isDownloadStarted
	 */
	public boolean isDownloadStarted() {
		return _isDownloadStarted;
	}


	/**
	 * @param downloadStarted the _isDownloadStarted to set
	 */
	public void setDownloadStarted( boolean downloadStarted) {
		this._isDownloadStarted = downloadStarted;
	}

	// ////////////////////////////////////////////////
	//  oos and ois
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Default field data goes first, then four flags and the two progress values. readObject
		// consumes them in exactly this order, so any reordering or added value here must be
		// matched there, or values land in the wrong fields.
		oos.defaultWriteObject();
		oos.writeBoolean(_isDownloadStarted);
		oos.writeBoolean(_isDownloading);
		oos.writeBoolean(_isExtracting);
		oos.writeBoolean(_isDeleting);
		oos.writeInt(_downloadProgress);
		oos.writeInt(_extractProgress);
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		// Each read lines up with the write at the same position in writeObject; for example,
		// swapping the first two writes would restore a started download as downloading.
		_isDownloadStarted = ois.readBoolean();
		_isDownloading = ois.readBoolean();
		_isExtracting = ois.readBoolean();
		_isDeleting = ois.readBoolean();
		_downloadProgress = ois.readInt();
		_extractProgress = ois.readInt();
	}
}
