/*
 * Backup of the dynamic data of the metadb: copies the process instances (INSTANCE_SA) of the
 * service assemblies and dates that xmlInputMessage chooses, with their iteration instances,
 * journal entries, logged messages, relevant data and links, from the metadb ("metadb.*") into the
 * backup metadb ("metadb-bck.*", same schema).
 * xmlInputMessage: <PARAMETERS serviceAssemblyName="string" serviceAssemblyVersion="int"
 * fromDate="dd/MM/yyyy" toDate="dd/MM/yyyy"/>, an absent attribute does not filter.
 * mode "soite": the XML result is returned; "standalone": it is printed.
 */
import groovy.sql.Sql
import groovy.xml.MarkupBuilder

def connect = { db -> Sql.newInstance(binding.getVariable(db + '.url'), binding.getVariable(db + '.user'),
		binding.getVariable(db + '.password'), binding.getVariable(db + '.driver')) }
def source = connect('metadb')
def backup = connect('metadb-bck')

// the chosen instances
def parameters = new XmlSlurper().parseText(xmlInputMessage)
def filter = ''
def values = []
def day = { text, days -> new java.sql.Timestamp((Date.parse('dd/MM/yyyy', text) + days).time) }
if (parameters.@serviceAssemblyName.size()) { filter += ' and s.NAME = ?'; values << parameters.@serviceAssemblyName.text() }
if (parameters.@serviceAssemblyVersion.size()) { filter += ' and s.SA_VERSION = ?'; values << parameters.@serviceAssemblyVersion.text().toLong() }
if (parameters.@fromDate.size()) { filter += ' and i.STARTDATE >= ?'; values << day(parameters.@fromDate.text(), 0) }
if (parameters.@toDate.size()) { filter += ' and i.STARTDATE < ?'; values << day(parameters.@toDate.text(), 1) }
def instances = source.rows('select i.ID_INSTANCE_SA from INSTANCE_SA i join SERVICE_ASSEMBLY s on s.ID_ASSEMBLY = i.ID_ASSEMBLY where 1 = 1' + filter, values)

// the rows of one instance, table by table, parents first
def tables = [
	INSTANCE_ITER: 'ID_ITER in (select ID_ITER from INSTANCE_SA where ID_INSTANCE_SA = ?)',
	INSTANCE_SA: 'ID_INSTANCE_SA = ?',
	JOURNAL_INSTANCE_SERVICE: 'ID_INSTANCE_SA = ?',
	LOG_JOURNAL: 'ID_JOURNAL_INSTANCE_SERVICE in (select ID_JOURNAL_INSTANCE_SERVICE from JOURNAL_INSTANCE_SERVICE where ID_INSTANCE_SA = ?)',
	RELEVANT_DATA: 'ID_LOG_JOURNAL in (select l.ID_LOG_JOURNAL from LOG_JOURNAL l join JOURNAL_INSTANCE_SERVICE j on j.ID_JOURNAL_INSTANCE_SERVICE = l.ID_JOURNAL_INSTANCE_SERVICE where j.ID_INSTANCE_SA = ?)',
	RELEVANT_DATA_INSTANCE_SA: 'ID_INSTANCE_SA = ?'
]
def copied = tables.collectEntries { [it.key, 0] }
backup.withTransaction {
	instances.each { instance ->
		tables.each { table, where ->
			source.rows('select * from ' + table + ' where ' + where, [instance.ID_INSTANCE_SA]).each { row ->
				copied[table] += backup.executeUpdate('insert ignore into ' + table + ' (' + row.keySet().join(', ') + ') values ('
						+ row.keySet().collect { '?' }.join(', ') + ')', row.values() as List)
			}
		}
	}
}
source.close()
backup.close()

def result = new StringWriter()
new MarkupBuilder(result).RESULT([job: 'backup'] + parameters.attributes()) {
	copied.each { table, rows -> TABLE(name: table, rows: rows) }
}
if (mode == 'standalone') println result
return result.toString()
