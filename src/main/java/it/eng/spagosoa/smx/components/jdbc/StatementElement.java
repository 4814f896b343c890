package it.eng.spagosoa.smx.components.jdbc;

/**
 * One statement of the poller: the name of its row element, its SQL and the sub-statements run
 * for each of its rows (their SQL names parent columns as @COLUMN).
 */
public class StatementElement {

	/**
	 * Becomes each row's element name, or the name attribute of <row> when rowNameAsAttribute is
	 * set.
	 */
	private String name;

	private String sql;

	/**
	 * Null means no nesting; each entry runs once per row of this statement, in array order.
	 */
	private StatementElement[] subQueries;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public StatementElement[] getSubQueries() {
		return subQueries;
	}

	public void setSubQueries(StatementElement[] subQueries) {
		this.subQueries = subQueries;
	}
}
