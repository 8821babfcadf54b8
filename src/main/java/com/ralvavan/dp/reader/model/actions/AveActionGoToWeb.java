package com.ralvavan.dp.reader.model.actions;

/**
 * Opens a web address, either in the reader's web view or, in extern mode, in the browser after a
 * confirmation dialog whose texts this action carries.
 */
public class AveActionGoToWeb extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	private String _url;
	private boolean _externMode = false;
	/**
	 * Whether the address names a file of the document. Kept as parsed; local links are not
	 * resolved against the document folder.
	 */
	private boolean _local = false;
	private String _warningTitle;
	private String _warningMessage;
	private String _cancelLabel;
	private String _validLabel;

	public AveActionGoToWeb() {
		super(AveActionDescription.ACTION_TYPE_GOTOWEB);
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public boolean isExternMode() {
		return _externMode;
	}

	public void setExternMode(boolean externMode) {
		_externMode = externMode;
	}

	public void setLocal(boolean local) {
		_local = local;
	}

	public String getWarningTitle() {
		return _warningTitle;
	}

	public void setWarningTitle(String warningTitle) {
		_warningTitle = warningTitle;
	}

	public String getWarningMessage() {
		return _warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		_warningMessage = warningMessage;
	}

	public String getCancelLabel() {
		return _cancelLabel;
	}

	public void setCancelLabel(String cancelLabel) {
		_cancelLabel = cancelLabel;
	}

	public String getValidLabel() {
		return _validLabel;
	}

	public void setValidLabel(String validLabel) {
		_validLabel = validLabel;
	}
}
