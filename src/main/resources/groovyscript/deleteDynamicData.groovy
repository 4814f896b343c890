/*
 * Deletion of the dynamic data of the metadb ("metadb.*"): deletes the process instances
 * (INSTANCE_SA) of the service assemblies and dates that xmlInputMessage chooses, with their journal
 * entries, logged messages, relevant data and links, and their iteration instances once no other
 * instance is in them: the rows that backupDynamicData.groovy copies.
 * xmlInputMessage: <PARAMETERS serviceAssemblyName="string" serviceAssemblyVersion="int"
 * fromDate="dd/MM/yyyy" toDate="dd/MM/yyyy"/>, an absent attribute does not filter.
 * mode "soite": the XML result is returned; "standalone": it is printed.
 */
import groovy.sql.Sql
import groovy.xml.MarkupBuilder

def connect = { db -> Sql.newInstance(binding.getVariable(db + '.url'), binding.getVariable(db + '.user'),
		binding.getVariable(db + '.password'), binding.getVariable(db + '.driver')) }
def source = connect('metadb')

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

// the rows of one instance, table by table, children first
def tables = [
	RELEVANT_DATA_INSTANCE_SA: 'ID_INSTANCE_SA = ?',
	RELEVANT_DATA: 'ID_LOG_JOURNAL in (select l.ID_LOG_JOURNAL from LOG_JOURNAL l join JOURNAL_INSTANCE_SERVICE j on j.ID_JOURNAL_INSTANCE_SERVICE = l.ID_JOURNAL_INSTANCE_SERVICE where j.ID_INSTANCE_SA = ?)',
	LOG_JOURNAL: 'ID_JOURNAL_INSTANCE_SERVICE in (select ID_JOURNAL_INSTANCE_SERVICE from JOURNAL_INSTANCE_SERVICE where ID_INSTANCE_SA = ?)',
	JOURNAL_INSTANCE_SERVICE: 'ID_INSTANCE_SA = ?',
	INSTANCE_SA: 'ID_INSTANCE_SA = ?',
	INSTANCE_ITER: 'ID_ITER = ? and not exists (select 1 from INSTANCE_SA where ID_ITER = ?)'
]
def deleted = tables.collectEntries { [it.key, 0] }
source.withTransaction {
	instances.each { instance ->
		def iter = source.firstRow('select ID_ITER from INSTANCE_SA where ID_INSTANCE_SA = ?', [instance.ID_INSTANCE_SA]).ID_ITER
		tables.each { table, where ->
			deleted[table] += source.executeUpdate('delete from ' + table + ' where ' + where,
					table == 'INSTANCE_ITER' ? [iter, iter] : [instance.ID_INSTANCE_SA])
		}
	}
}
source.close()

def result = new StringWriter()
new MarkupBuilder(result).RESULT([job: 'delete'] + parameters.attributes()) {
	deleted.each { table, rows -> TABLE(name: table, rows: rows) }
}
if (mode == 'standalone') println result
return result.toString()
