/*
 * Bean for one exchange's journal row: it points to its InstanceSa, the source and target Endpoint
 * and the current MepState, and holds the set of LogJournal entries traced for it. AuditDBUtils
 * finds a row by idMsgExchange and counts an instance's rows by their MEP state.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Journal entry of one message exchange (by its exchange id) between a source and a target
 * endpoint, within an InstanceSa. messageExchange holds the serialized exchange while it is kept
 * for a restart.
 */
public class JournalInstanceService implements Serializable
{
	// Fields
	private long idJournalInstanceService;
	private InstanceSa instanceSa;
	/**
	 * AuditDBUtils.getJournalInstanceServiceNotDone counts this row as not done while this is null
	 * or has an id other than 1 or 5.
	 */
	private MepState mepState;
	private Endpoint endpointByIdEndpointSource;
	private Endpoint endpointByIdEndpointTarget;
	/**
	 * Not unique by this class; when rows share it, getJournalInstanceServiceByMsgExchangeId
	 * answers the one with the lowest id.
	 */
	private String idMsgExchange;
	private Date exchangeStart;
	private Date exchangeEnd;
	/**
	 * Stored and returned as the same array, so a caller changing the bytes changes this entity's
	 * value.
	 */
	private byte[] messageExchange;
	/**
	 * Starts empty and the full constructor leaves it so; adding a LogJournal here does not set
	 * that LogJournal's back reference.
	 */
	private Set logJournals = new HashSet(0);

	// Constructors
	public JournalInstanceService() {
	}

	/**
	 * Takes every column but the log set; the two endpoints come source before target and share a
	 * type, so the compiler cannot catch a swap.
	 */
	public JournalInstanceService(long idJournalInstanceService, InstanceSa instanceSa, MepState mepState, Endpoint endpointByIdEndpointSource, Endpoint endpointByIdEndpointTarget,
			String idMsgExchange, Date exchangeStart, Date exchangeEnd, byte[] messageExchange) {
		this.idJournalInstanceService = idJournalInstanceService;
		this.instanceSa = instanceSa;
		this.mepState = mepState;
		this.endpointByIdEndpointSource = endpointByIdEndpointSource;
		this.endpointByIdEndpointTarget = endpointByIdEndpointTarget;
		this.idMsgExchange = idMsgExchange;
		this.exchangeStart = exchangeStart;
		this.exchangeEnd = exchangeEnd;
		this.messageExchange = messageExchange;
	}

	// Getters & Setters
	public long getIdJournalInstanceService() {
		return this.idJournalInstanceService;
	}

	public void setIdJournalInstanceService(long idJournalInstanceService) {
		this.idJournalInstanceService = idJournalInstanceService;
	}

	public InstanceSa getInstanceSa() {
		return this.instanceSa;
	}

	public void setInstanceSa(InstanceSa instanceSa) {
		this.instanceSa = instanceSa;
	}

	public MepState getMepState() {
		return this.mepState;
	}

	public void setMepState(MepState mepState) {
		this.mepState = mepState;
	}

	public Endpoint getEndpointByIdEndpointSource() {
		return this.endpointByIdEndpointSource;
	}

	public void setEndpointByIdEndpointSource(Endpoint endpointByIdEndpointSource) {
		this.endpointByIdEndpointSource = endpointByIdEndpointSource;
	}

	public Endpoint getEndpointByIdEndpointTarget() {
		return this.endpointByIdEndpointTarget;
	}

	public void setEndpointByIdEndpointTarget(Endpoint endpointByIdEndpointTarget) {
		this.endpointByIdEndpointTarget = endpointByIdEndpointTarget;
	}

	public String getIdMsgExchange() {
		return this.idMsgExchange;
	}

	public void setIdMsgExchange(String idMsgExchange) {
		this.idMsgExchange = idMsgExchange;
	}

	public Date getExchangeStart() {
		return this.exchangeStart;
	}

	public void setExchangeStart(Date exchangeStart) {
		this.exchangeStart = exchangeStart;
	}

	public Date getExchangeEnd() {
		return this.exchangeEnd;
	}

	public void setExchangeEnd(Date exchangeEnd) {
		this.exchangeEnd = exchangeEnd;
	}

	public byte[] getMessageExchange() {
		return this.messageExchange;
	}

	public void setMessageExchange(byte[] messageExchange) {
		this.messageExchange = messageExchange;
	}

	public Set getLogJournals() {
		return this.logJournals;
	}

	public void setLogJournals(Set logJournals) {
		this.logJournals = logJournals;
	}
}
