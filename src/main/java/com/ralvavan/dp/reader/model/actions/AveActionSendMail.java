package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes a mail. The recipient lists are never null and are filled in place by the parser.
 */
public class AveActionSendMail extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	private String _subject;
	private String _body;
	private ArrayList<String> _to = new ArrayList<String>();
	private ArrayList<String> _cc = new ArrayList<String>();
	private ArrayList<String> _bcc = new ArrayList<String>();

	public AveActionSendMail() {
		super(AveActionDescription.ACTION_TYPE_SENDMAIL);
	}

	public String getSubject() {
		return _subject;
	}

	public void setSubject(String subject) {
		_subject = subject;
	}

	public String getBody() {
		return _body;
	}

	public void setBody(String body) {
		_body = body;
	}

	/** Returns the live list of the main recipients. */
	public List<String> getTo() {
		return _to;
	}

	/** Returns the live list of the copy recipients. */
	public List<String> getCC() {
		return _cc;
	}

	/** Returns the live list of the blind copy recipients. */
	public List<String> getBCC() {
		return _bcc;
	}
}
