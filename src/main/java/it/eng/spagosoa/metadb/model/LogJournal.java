/*
 * Bean for one traced message, pointing back to its JournalInstanceService and holding the set of
 * RelevantData values extracted from it.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * One traced message of an exchange: its XML text, its date and the MEP state it was logged in.
 */
public class LogJournal implements Serializable
{
	// Fields
	private long idLogJournal;
	/**
	 * Setting this does not add the entry to that row's logJournals set; both sides are set
	 * separately.
	 */
	private JournalInstanceService journalInstanceService;
	/**
	 * Kept per message, so it can differ from the mepState of the journal row it belongs to.
	 */
	private MepState mepState;
	private Date datelog;
	/**
	 * Holds the message as a String, not as parsed XML.
	 */
	private String log;
	/**
	 * Empty at creation, including through the full constructor, which takes no RelevantData.
	 */
	private Set relevantDatas = new HashSet(0);

	// Constructors
	public LogJournal() {
	}

	public LogJournal(long idLogJournal, JournalInstanceService journalInstanceService, MepState mepState, Date datelog, String log) {
		this.idLogJournal = idLogJournal;
		this.journalInstanceService = journalInstanceService;
		this.mepState = mepState;
		this.datelog = datelog;
		this.log = log;
	}

	// Getters & Setters
	public long getIdLogJournal() {
		return this.idLogJournal;
	}

	public void setIdLogJournal(long idLogJournal) {
		this.idLogJournal = idLogJournal;
	}

	public JournalInstanceService getJournalInstanceService() {
		return this.journalInstanceService;
	}

	public void setJournalInstanceService(JournalInstanceService journalInstanceService) {
		this.journalInstanceService = journalInstanceService;
	}

	public MepState getMepState() {
		return this.mepState;
	}

	public void setMepState(MepState mepState) {
		this.mepState = mepState;
	}

	public Date getDatelog() {
		return this.datelog;
	}

	public void setDatelog(Date datelog) {
		this.datelog = datelog;
	}

	public String getLog() {
		return this.log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public Set getRelevantDatas() {
		return this.relevantDatas;
	}

	public void setRelevantDatas(Set relevantDatas) {
		this.relevantDatas = relevantDatas;
	}
}
