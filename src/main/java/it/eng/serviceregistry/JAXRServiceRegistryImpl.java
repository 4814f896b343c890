package it.eng.serviceregistry;

import java.io.InputStream;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.juddi.uuidgen.DefaultUUIDGen;
import org.apache.ws.scout.registry.infomodel.ClassificationSchemeImpl;
import org.apache.ws.scout.registry.infomodel.KeyImpl;

/**
 * IServiceRegistry over JAXR, plus classification schemes kept in a separate database. The tables
 * are CSCHEME (id, name, description), CSCHEME_VALUES (scheme id, value) and
 * SERVICE_CLASSIFICATION (scheme id, value, organization name, service name). Every registry
 * method opens its own connection and closes it in finally; nothing is shared between calls except
 * the factory and the pooled data source.
 */
public class JAXRServiceRegistryImpl implements IServiceRegistry {

	// Default properties passed by configuration file
	private Properties properties = null;
	private ConnectionFactory connectionFactory = null;
	// Used to connect directly to the DB in order to manage local categories
	private DataSource uddiDataSource = null;
	private Locale systemDefaultLocale = null;

	/**
	 * Constructor. With default config properties from resource file name "ServiceRegistry.properties";
	 * 
	 * @throws ServiceRegistryException
	 */
	public JAXRServiceRegistryImpl() throws ServiceRegistryException {
		InputStream is = null;
		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(
					"ServiceRegistry.properties");
			properties = new Properties();
			properties.load(is);
			String connectionFactoryClass = (String) properties
					.get("javax.xml.registry.ConnectionFactoryClass");

			if (connectionFactoryClass == null) {
				connectionFactoryClass = "org.apache.ws.scout.registry.ConnectionFactoryImpl";
			}

			// JAXR's ConnectionFactory.newInstance() reads this system property to choose the
			// implementation, so it must be set before the next line. It is JVM-wide, so it also
			// changes the factory class for any other JAXR user in the process. When the key is
			// absent, Apache Scout is used.
			System.setProperty("javax.xml.registry.ConnectionFactoryClass", connectionFactoryClass);
			connectionFactory = ConnectionFactory.newInstance();
			connectionFactory.setProperties(properties);
			// Dynamically init the Datasource for JAXR usage
			uddiDataSource = new BasicDataSource();
			((BasicDataSource) uddiDataSource).setDriverClassName((String) properties
					.get("metadb.db.driver"));
			((BasicDataSource) uddiDataSource).setUsername((String) properties
					.get("metadb.db.user"));
			((BasicDataSource) uddiDataSource).setPassword((String) properties
					.get("metadb.db.password"));
			((BasicDataSource) uddiDataSource).setUrl((String) properties.get("metadb.db.url"));

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			try{
				is.close();
			}catch (Exception e) {}
		}

	}

	/**
	 * Constructor.
	 * 
	 * @param prop
	 *            Properties containing the configuration options
	 * @throws ServiceRegistryException
	 */
	public JAXRServiceRegistryImpl(Properties prop) throws ServiceRegistryException {
		try {
			properties = prop;
			String connectionFactoryClass = (String) properties
					.get("javax.xml.registry.ConnectionFactoryClass");
			if (connectionFactoryClass == null) {
				connectionFactoryClass = "org.apache.ws.scout.registry.ConnectionFactoryImpl";
			}
			// Must be set before ConnectionFactory.newInstance() on the next line, which reads it
			// to pick the implementation. The setting is JVM-wide. Without the key, Apache Scout's
			// factory is used.
			System.setProperty("javax.xml.registry.ConnectionFactoryClass", connectionFactoryClass);
			connectionFactory = ConnectionFactory.newInstance();
			connectionFactory.setProperties(properties);
			// Dynamically init the Datasource for JAXR usage
			uddiDataSource = new BasicDataSource();
			((BasicDataSource) uddiDataSource).setDriverClassName((String) properties
					.get("metadb.db.driver"));
			((BasicDataSource) uddiDataSource).setUsername((String) properties
					.get("metadb.db.user"));
			((BasicDataSource) uddiDataSource).setPassword((String) properties
					.get("metadb.db.password"));
			((BasicDataSource) uddiDataSource).setUrl((String) properties.get("metadb.db.url"));
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}

	}

	/**
	 * Utility method: open a registry connection using the configured credentials
	 * 
	 */
	private Connection getJAXRConnection() throws ServiceRegistryException {
		Connection connection = null;
		Set credentials = null;
		try {
			connection = connectionFactory.createConnection();
			String registryUser = properties.getProperty("registry.username");
			String registryPassword = properties.getProperty("registry.password");
			// A missing registry.password makes toCharArray throw, and that surfaces as
			// ServiceRegistryException. Credentials are attached to each new connection, not to
			// the factory.
			PasswordAuthentication pa = new PasswordAuthentication(registryUser, registryPassword
					.toCharArray());
			credentials = new HashSet();
			credentials.add(pa);
			connection.setCredentials(credentials);
		} catch (Exception e) {
			closeJAXRConnection(connection);
			throw new ServiceRegistryException(e);
		}
		return connection;
	}

	/**
	 * Utility method: close the registry connection if still open
	 * 
	 */
	private static void closeJAXRConnection(Connection aJAXRConnection) {
		try {
			// Errors are printed and swallowed, so a failing close in a finally block never
			// replaces the exception the method is already throwing.
			if (aJAXRConnection != null) {
				if (!aJAXRConnection.isClosed()) {
					aJAXRConnection.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Organization[] getOrganizationsByName(String organizationName)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		Organization[] ret = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			// Create search criteria
			Collection<String> findQualifiers = new ArrayList<String>();
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			// Passed as a JAXR name pattern, so '%' in the name acts as a wildcard and can match
			// several organizations. No match gives an empty array.
			namePatterns.add(organizationName);
			// Find organizations that match the set criteria
			BulkResponse response = bqm.findOrganizations(findQualifiers, namePatterns, null, null,
					null, null);
			Collection orgs = response.getCollection();
			System.out.println(" Orgs.size[" + orgs.size() + "]");
			// Sized from the response so the loop fills it exactly.
			ret = new Organization[orgs.size()];
			int i = 0;
			for (Iterator it1 = orgs.iterator(); it1.hasNext();) {
				ret[i] = (Organization) it1.next();
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
		return ret;
	}

	/**
	 * Get an organization given its name. The method will trhow an exception if more than one organization have the same name
	 * 
	 * @param organizationName
	 * @return
	 * @throws ServiceRegistryException
	 */
	public Organization getOrganizationByName(String organizationName)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		Organization org = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			// Create search criteria
			Collection<String> findQualifiers = new ArrayList<String>();
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			namePatterns.add(organizationName);
			// Find organizations that match the set criteria
			BulkResponse response = bqm.findOrganizations(findQualifiers, namePatterns, null, null,
					null, null);
			Collection orgs = response.getCollection();
			System.out.println(" Orgs.size[" + orgs.size() + "]");
			// This exception is raised inside the try, so the catch below wraps it again in a
			// second ServiceRegistryException.
			if (orgs.size() > 1)
				throw new ServiceRegistryException(
						"Found more than one result for this organization name");
			// With no match, indexing the empty array throws, and the catch turns that into
			// ServiceRegistryException; null is never returned.
			org = (Organization) orgs.toArray()[0];
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
		return org;
	}

	/**
	 * Delete an Organization from the Registry
	 * 
	 * @param organization
	 * @throws ServiceRegistryException
	 */
	public void deleteOrganization(Organization organization) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager lifeCycleManager = registryService.getBusinessLifeCycleManager();
			// Delete the organization
			String id = organization.getKey().getId();
			System.out.println("Deleting organization with id " + id);
			Collection<Key> keys = new ArrayList<Key>();
			keys.add(organization.getKey());
			BulkResponse response = lifeCycleManager.deleteOrganizations(keys);
			// A null exceptions collection means success. Registry-side failures are printed to
			// stderr and thrown.
			Collection exceptions = response.getExceptions();
			if (exceptions == null) {
				System.out.println("Organization deleted");
				Collection retKeys = response.getCollection();
				for (Object k : retKeys) {
					Key orgKey = (Key) k;
					id = orgKey.getId();
					System.out.println("Organization key was " + id);
				}
			} else {
				for (Object e : exceptions) {
					Exception exception = (Exception) e;
					System.err.println("Exception on delete: " + exception.toString());
				}
				throw new ServiceRegistryException("Organization " + id + " not deleted");
			}
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Delete one service as belonging to the specified Organization
	 * 
	 * @param organization
	 * @param service
	 * @throws ServiceRegistryException
	 */
	public void deleteService(Organization organization, Service service)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();

			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			Organization org = (Organization) bqm.getRegistryObject(organization.getKey().getId(),
					LifeCycleManager.ORGANIZATION);
			Service ser = (Service) bqm
					.getRegistryObject(service.getKey().getId(), LifeCycleManager.SERVICE);
			// Must come before removeAllClassificationForService, which reads the providing
			// organization's name to find the local rows. The service fetched by key alone carries
			// no organization here.
			ser.setProvidingOrganization(org);
			// Local classification rows are keyed by organization name and service name, not by
			// registry key, so they are deleted while both names are still at hand. Only then is
			// the service detached and the organization republished.
			removeAllClassificationForService(ser);
			org.removeService(ser);
			// The service is removed by saving the whole organization without it. A null return
			// means the registry reported exceptions.
			if (publishOrganization(org) == null) {
				throw new ServiceRegistryException("Service not deleted");
			}
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Return the Lis rof all the services classified under that scheme and category by an "exact match"
	 * 
	 * @param classificationScheme
	 * @param classificationValue
	 * @return
	 * @throws ServiceRegistryException
	 */
	public List<Service> getServicesClassifiedByTaxonomy(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		Connection registryConnection = null;
		List<Service> returnedServices;
		try {
			registryConnection = getJAXRConnection();
			returnedServices = new ArrayList<Service>();
			String sql = "SELECT SC.SERVICE_UDDI_NAME, SC.SERVICE_UDDI_ORG FROM "
					+ "SERVICE_CLASSIFICATION SC WHERE SC.CSCHEME_ID=? AND SC.CSCHEME_VALUE=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List<Map>) runner.query(sql, new Object[] {
					classificationScheme.getKey().getId(), classificationValue }, new MapListHandler());
			String serviceuddiName = null;
			String serviceuddiOrg = null;
			// The local table holds names, not registry keys. Each row costs two further registry
			// lookups, one for the organization and one for the service. It fails the whole call
			// if either name matches more than one entry or none.
			for (Map m : mapList) {
				serviceuddiName = (String) m.get("SERVICE_UDDI_NAME");
				serviceuddiOrg = (String) m.get("SERVICE_UDDI_ORG");
				returnedServices.add(getServiceByOrganizationNameAndServiceName(serviceuddiOrg,
						serviceuddiName));
			}
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
		return returnedServices;
	}

	/**
	 * Return the list of services belonging to the organization
	 * 
	 * @param organization
	 * @return
	 * @throws ServiceRegistryException
	 */
	public List<Service> getServicesForOrganizations(Organization organization)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			// Re-read by key so the services reflect the registry, not whatever the caller's
			// object holds.
			Organization org = (Organization) bqm.getRegistryObject(organization.getKey().getId(),
					LifeCycleManager.ORGANIZATION);
			List<Service> servicesList = new ArrayList<Service>();
			Service svc;

			Collection services = org.getServices();
			Iterator svcIter = services.iterator();
			while (svcIter.hasNext()) {
				svc = (Service) svcIter.next();
				servicesList.add(svc);
			}
			return servicesList;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Save the organization and return it with the key assigned by the registry
	 * 
	 * @param organization
	 * @return The saved Organization, or null if the registry reported exceptions
	 * @throws ServiceRegistryException
	 */
	public Organization publishOrganization(Organization organization)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
			Collection orgs = new ArrayList();
			orgs.add(organization);
			BulkResponse bulkResponse = blcm.saveOrganizations(orgs);
			// Returns null rather than throwing when the registry reports exceptions; callers must
			// check.
			if (bulkResponse.getExceptions() != null) {
				return null;
			}
			Collection responses = bulkResponse.getCollection();
			Iterator itor = responses.iterator();
			// One organization is saved, so the first key belongs to it. Setting it gives a new
			// organization the key the registry assigned.
			Key organizationKey = (Key) itor.next();
			System.out.println("\nOrganization Key = " + organizationKey.getId() + "Published");
			organization.setKey(organizationKey);
			return organization;

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Save a Service into target Organization and return the JAXR Service Object.
	 * 
	 * @param organization
	 * @param service
	 * @param serviceBindings
	 * @return
	 * @throws ServiceRegistryException
	 */
	public Service publishService(Organization organization, Service service,
			List<ServiceBinding> serviceBindings) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			Collection<Service> services = new ArrayList<Service>();
			if (serviceBindings != null) // Add serviceBindings if anything is found
				service.addServiceBindings(serviceBindings);
			service.setProvidingOrganization(organization);
			services.add(service);
			// The service is stored by saving the whole organization, which sends all of its
			// services along with the new one.
			organization.addServices(services);
			if (publishOrganization(organization) == null) {
				throw new ServiceRegistryException("Service not published");
			}
			return service;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Associate wsdl location with service binding as concept of scheme uddi-org:types
	 * 
	 * @param serviceName
	 * @param binding
	 * @param wsdlLocation
	 * @throws ServiceRegistryException
	 */
	public ServiceBinding setWsdlLocation(String serviceName, ServiceBinding binding,
			String wsdlLocation) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();

			// A null wsdlLocation returns the binding unchanged, without touching the registry.
			if (wsdlLocation != null) {
				// Create a concept for the WSDL Spec.
				Concept specConcept = blcm.createConcept(null, blcm
						.createInternationalString("Concept for service " + serviceName), "");
				specConcept.setDescription(blcm.createInternationalString("Concept for service " + serviceName));
				// Create an ExternalLink that points to a wsdl spec for the
				// wsdl.
				ExternalLink wsdlLink = blcm.createExternalLink(wsdlLocation, serviceName + "WSDL");
				specConcept.addExternalLink(wsdlLink);
				String schemeName = "uddi-org:types";
				ClassificationScheme uddiOrgTypes = bqm.findClassificationSchemeByName(null,
						schemeName);
				// Classifying the concept under uddi-org:types with value wsdlSpec is what marks
				// it as a WSDL description in UDDI.
				Classification wsdlSpecClassification = blcm.createClassification(uddiOrgTypes,
						"wsdlSpec", "wsdlSpec");
				specConcept.addClassification(wsdlSpecClassification);
				Collection<Concept> concepts = new ArrayList<Concept>();
				concepts.add(specConcept);
				// Save the WSDL Concept
				BulkResponse concResponse = blcm.saveConcepts(concepts);
				Iterator keyIter = null;
				String conceptKeyId = null;
				Collection concExceptions = concResponse.getExceptions();
				Key concKey = null;
				if (concExceptions == null) {
					System.out.println("WSDL Specification Concept saved");
					Collection keys = concResponse.getCollection();
					keyIter = keys.iterator();
					if (keyIter.hasNext()) {
						concKey = (Key) keyIter.next();
						conceptKeyId = concKey.getId();
						System.out.println("Concept key is " + conceptKeyId);
					}
				} else {
					throw new ServiceRegistryException("WSDL Specification Concept not saved");
				}

				// Create a SpecificationLink instance
				specConcept = (Concept) bqm.getRegistryObject(conceptKeyId, LifeCycleManager.CONCEPT);
				SpecificationLink specLink = blcm.createSpecificationLink();
				specLink.setSpecificationObject(specConcept);
				// Associate the SpecificationLink with the ServiceBinding
				binding.addSpecificationLink(specLink);
			}
			return binding;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Factory method fo Organization Object (not Published)
	 * 
	 * @param organizationName
	 * @param organizationDescription
	 * @return
	 */
	public Organization newOrganization(String organizationName, String organizationDescription)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager lifeCycleManager = registryService.getBusinessLifeCycleManager();
			// Nothing is saved; the organization gets its key only when passed to
			// publishOrganization.
			Organization organization = lifeCycleManager.createOrganization(organizationName);
			organization.setDescription(lifeCycleManager.createInternationalString(organizationDescription));
			return organization;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Factory Method to get a free instance of the service (not published)
	 * 
	 * @param serviceName
	 * @param serviceDescription
	 * @return
	 * @throws ServiceRegistryException
	 */

	public Service newService(String serviceName, String serviceDescription)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
			InternationalString iServiceName = blcm.createInternationalString(serviceName);
			Service service = blcm.createService(iServiceName);
			InternationalString iServiceDescription = blcm
					.createInternationalString(serviceDescription);
			service.setDescription(iServiceDescription);
			return service;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Factory method to get a new ServiceBinding Object (not saved)
	 * 
	 * @param serviceName
	 * @param serviceBindingLocation
	 * @return
	 * @throws ServiceRegistryException
	 */
	public ServiceBinding newServiceBinding(String serviceName, String serviceBindingLocation)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
			// Not saved here; it becomes persistent once its service is published through the
			// owning organization.
			ServiceBinding binding = blcm.createServiceBinding();
			binding.setDescription(blcm.createInternationalString("Binding For " + serviceName));
			// This must precede setAccessURI. With validation on, JAXR checks the URI when it is
			// set, so an unreachable or not-yet-deployed location would be rejected.
			binding.setValidateURI(false);
			binding.setAccessURI(serviceBindingLocation);
			return binding;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Add a value to the classification scheme in the local DB
	 * 
	 * @param classificationScheme
	 * @param classificationValue
	 * @throws ServiceRegistryException
	 */
	public void addValueToClassificationScheme(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		try {
			// Positional insert: scheme id, then value. Adding the same pair twice depends on the
			// table's constraints.
			String sql = "INSERT INTO CSCHEME_VALUES VALUES(?, ?)";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(),
					classificationValue });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Delete a classification scheme from the DB.
	 * 
	 * @param classificationScheme
	 * @throws ServiceRegistryException
	 */
	public void deleteClassificationScheme(ClassificationScheme classificationScheme)
			throws ServiceRegistryException {
		try {
			QueryRunner runner = new QueryRunner(uddiDataSource);
			// Rows that reference the scheme go first and the CSCHEME row goes last. The three
			// updates are separate calls, not one transaction, so a failure part way leaves the
			// earlier deletes in place.
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE " + "CSCHEME_ID=?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });
			sql = "DELETE FROM CSCHEME_VALUES WHERE CSCHEME_ID =?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });
			sql = "DELETE FROM CSCHEME WHERE CSCHEME_ID =?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * New free classificationScheme
	 * 
	 * @param cSchemeName
	 * @param cSchemeDescription
	 * @return
	 * @throws ServiceRegistryException
	 */
	public ClassificationScheme newClassificationScheme(String cSchemeName,
			String cSchemeDescription) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
			// The scheme is never saved to the registry. Its key is a locally generated UUID,
			// which becomes CSCHEME_ID once publishClassificationScheme stores it.
			String cschemeUUID = new DefaultUUIDGen().uuidgen();
			ClassificationScheme cScheme = new ClassificationSchemeImpl(null);
			cScheme.setKey(new KeyImpl(cschemeUUID));
			cScheme.setName(blcm.createInternationalString(cSchemeName));
			cScheme.setDescription(blcm.createInternationalString(cSchemeDescription));
			return cScheme;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Save Method for ClassificationScheme
	 * 
	 * @param classificationScheme
	 * @return
	 * @throws ServiceRegistryException
	 */
	public ClassificationScheme publishClassificationScheme(ClassificationScheme classificationScheme)
			throws ServiceRegistryException {
		try {
			// Positional insert: id, name, description. Both name and description must be set, as
			// newClassificationScheme does, or getValue() fails on null.
			String sql = "INSERT INTO CSCHEME VALUES(?, ?, ?)";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(),
					classificationScheme.getName().getValue(),
					classificationScheme.getDescription().getValue() });
			return classificationScheme;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}

	}

	/**
	 * Remove the service classifications with the given value and all values for this classification scheme from the db.
	 * 
	 * @param classificationScheme
	 * @param classificationValue
	 * @throws ServiceRegistryException
	 */
	public void removeAllValuesFromClassificationScheme(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		try {
			QueryRunner runner = new QueryRunner(uddiDataSource);
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE " + "CSCHEME_ID=? AND CSCHEME_VALUE=?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(),
					classificationValue });
			// This deletes every value of the scheme, not only classificationValue. Only the
			// service classifications are limited to the given value.
			sql = "DELETE FROM CSCHEME_VALUES WHERE CSCHEME_ID =?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Remove ONLY a single value for this classification scheme from the db. But will not delete any reference to the classification scheme from the service classification
	 * 
	 * @param classificationScheme
	 * @param classificationValue
	 * @throws ServiceRegistryException
	 */
	public void removeValueFromClassificationScheme(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		try {
			// SERVICE_CLASSIFICATION rows using this value are left in place, so services can stay
			// classified under a value no longer listed for the scheme.
			String sql = "DELETE FROM CSCHEME_VALUES WHERE CSCHEME_ID =?" + " AND CSCHEME_VALUE=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(),
					classificationValue });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Return a local copy of a Classification scheme with the specified name
	 * 
	 * @param cSchemeName
	 * @return
	 * @throws ServiceRegistryException
	 */
	public ClassificationScheme getClassificationSchemeByName(String cSchemeName)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
			String sql = "SELECT * FROM CSCHEME WHERE CSCHEME_NAME=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);

			List<Map> mapList = (List<Map>) runner.query(sql, new Object[] { cSchemeName },
					new MapListHandler());
			// Null means no scheme of that name. If several rows share the name, only the first is
			// used.
			if (mapList.size() <= 0)
				return null;
			Map m = mapList.get(0);
			ClassificationScheme cScheme = new ClassificationSchemeImpl(null);
			cScheme.setKey(new KeyImpl((String) m.get("CSCHEME_ID")));
			cScheme.setName(blcm.createInternationalString((String) m.get("CSCHEME_NAME")));
			cScheme.setDescription(blcm
					.createInternationalString((String) m.get("CSCHEME_DESCRIPTION")));
			return cScheme;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Return the service with the specified name belonging to the organization with the specified name
	 * 
	 * @param organizationName
	 * @param serviceName
	 * @return
	 * @throws ServiceRegistryException
	 */
	@SuppressWarnings("unchecked")
	public Service getServiceByOrganizationNameAndServiceName(String organizationName,
			String serviceName) throws ServiceRegistryException {
		Organization org = getOrganizationByName(organizationName);
		return getServiceByOrganizationAndServiceName(org, serviceName);
	}

	/**
	 * Return a single service belonging to the specified organization
	 * 
	 * @param org
	 * @param serviceName
	 * @throws ServiceRegistryException
	 */
	@SuppressWarnings("unchecked")
	public Service getServiceByOrganizationAndServiceName(Organization org, String serviceName)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			// Create search criteria
			Collection<String> findQualifiers = new ArrayList<String>();
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			namePatterns.add(serviceName);
			// Find organizations that match the set criteria
			BulkResponse response = bqm.findOrganizations(findQualifiers, namePatterns, null, null,
					null, null);
			// The search is scoped to the organization's key, so equal service names in other
			// organizations do not count.
			BulkResponse response1 = bqm.findServices(org.getKey(), findQualifiers, namePatterns,
					null, null);
			Collection services = response1.getCollection();
			if (services.size() > 1) {
				throw new ServiceRegistryException(" Founded more that one service named ["
						+ serviceName + "] in Organization[" + org.getName() + "]");
			}
			// With no match, next() throws NoSuchElementException, wrapped as
			// ServiceRegistryException. The providing organization is set so the
			// local-classification methods can read its name.
			Service aService = (Service) services.iterator().next();
			aService.setProvidingOrganization(org);
			return aService;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}

	}

	/**
	 * Add this classification in the local database
	 * 
	 * @param service
	 * @param classificationScheme
	 * @param classificationValue
	 * @throws ServiceRegistryException
	 */
	public void classifyServiceByTaxonomy(Service service, ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			// Columns are filled by position: scheme id, value, organization name, service name.
			// The service must have its providing organization set, as the lookup methods here do.
			// Renaming the organization or service in the registry leaves these rows behind under
			// the old names.
			String sql = "INSERT INTO SERVICE_CLASSIFICATION VALUES(?, ?, ?, ?)";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(),
					classificationValue, service.getProvidingOrganization().getName().getValue(),
					service.getName().getValue() });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Remove all classification associated with the specified us In other words, remove the local classification for the service
	 * 
	 * @param service
	 * @throws ServiceRegistryException
	 */
	public void removeAllClassificationForService(Service service) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE " + "SERVICE_UDDI_ORG=? AND "
					+ "SERVICE_UDDI_NAME=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { service.getProvidingOrganization().getName().getValue(),
					service.getName().getValue() });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * @param cScheme
	 * @param service
	 * @throws ServiceRegistryException
	 */
	public void removeAllClassificationForServiceByClassification(ClassificationScheme cScheme,
			Service service) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE " + "SERVICE_UDDI_ORG=? AND "
					+ "SERVICE_UDDI_NAME=?" + " AND " + "CSCHEME_ID=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { service.getProvidingOrganization().getName().getValue(),
					service.getName().getValue(), cScheme.getKey().getId() });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Get a list of all classification scheme available
	 * 
	 * @return
	 * @throws ServiceRegistryException
	 */
	public List<ClassificationScheme> getAllClassificationScheme() throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			List<ClassificationScheme> returnedCSchemes = new ArrayList<ClassificationScheme>();
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
			String sql = "SELECT * FROM CSCHEME";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List<Map>) runner.query(sql, new MapListHandler());
			for (Map m : mapList) {
				ClassificationScheme cScheme = new ClassificationSchemeImpl(null);
				cScheme.setKey(new KeyImpl((String) m
						.get("CSCHEME_ID")));
				cScheme.setName(blcm.createInternationalString((String) m.get("CSCHEME_NAME")));
				cScheme.setDescription(blcm.createInternationalString((String) m
						.get("CSCHEME_DESCRIPTION")));
				returnedCSchemes.add(cScheme);
			}
			return returnedCSchemes;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Get a list of All Organizations for this registry connection
	 * 
	 * @return
	 * @throws ServiceRegistryException
	 */
	@SuppressWarnings("unchecked")
	public List<Organization> getAllOrganizations() throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			// Create search criteria
			Collection<String> findQualifiers = new ArrayList<String>();
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			// '%' matches every name, so this lists all organizations, sorted by name descending.
			namePatterns.add("%");
			// Find organizations that match the set criteria
			BulkResponse response = bqm.findOrganizations(findQualifiers, namePatterns, null, null,
					null, null);
			Collection<Organization> orgs = response.getCollection();
			List<Organization> result = new ArrayList<Organization>();
			for (Organization org : orgs) {
				result.add(org);
			}
			return result;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}

	}

	/**
	 * Get a list of All values for this classification scheme. An empty list is returned if the classification scheme has no value in it or if the classification scheme is not yet published to the
	 * local UDDI.
	 * 
	 * @param classificationSchemeName
	 * @return
	 * @throws ServiceRegistryException
	 */
	public List<String> getClassificationSchemeValues(String classificationSchemeName)
			throws ServiceRegistryException {
		try {
			// An unknown scheme name, or a scheme with no values, gives an empty list rather than
			// an error.
			String sql = "SELECT CV.CSCHEME_VALUE FROM CSCHEME_VALUES CV, CSCHEME C WHERE "
					+ "C.CSCHEME_NAME = ? "
					+ "AND CV.CSCHEME_ID = C.CSCHEME_ID";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List<Map>) runner.query(sql, new Object[] { classificationSchemeName },
					new MapListHandler());
			List<String> cSchemeValues = new ArrayList<String>();
			for (Map m : mapList) {
				cSchemeValues.add((String) m.get("CSCHEME_VALUE"));
			}
			return cSchemeValues;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Get list of Services classified in the given Classification Scheme and value
	 * 
	 * @param classificationSchemeName
	 * @param classificationValue
	 * @return
	 * @throws ServiceRegistryException
	 */
	public List<Service> getServicesClassifiedByTaxonomy(String classificationSchemeName,
			String classificationValue) throws ServiceRegistryException {
		// An unknown scheme name yields null here, and the overload then fails on
		// classificationScheme.getKey(), surfacing as ServiceRegistryException.
		ClassificationScheme cScheme = getClassificationSchemeByName(classificationSchemeName);
		return getServicesClassifiedByTaxonomy(cScheme, classificationValue);
	}

	/**
	 * Return the list of classifications applied to this Service
	 * 
	 * @param organization
	 * @param service
	 * @throws ServiceRegistryException
	 */
	public List<String> getAllClassificationsForService(Organization organization, Service service)
			throws ServiceRegistryException {
		try {
			String sql = "SELECT CS.CSCHEME_NAME, SC.CSCHEME_VALUE FROM CSCHEME CS, SERVICE_CLASSIFICATION "
					+ "SC WHERE  SC.CSCHEME_ID=CS.CSCHEME_ID AND SC.SERVICE_UDDI_ORG=?"
					+ " AND SC.SERVICE_UDDI_NAME=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List<Map>) runner.query(sql, new Object[] {
					organization.getName().getValue(), service.getName().getValue() }, new MapListHandler());
			List<String> returns = new ArrayList<String>();
			for (Map m : mapList) {
				// Each entry is "schemeName;value", for example scheme "Sector" and value
				// "Finance" give "Sector;Finance". A null column appears as the text "null".
				returns.add(m.get("CSCHEME_NAME") + ";" + m.get("CSCHEME_VALUE"));
			}
			return returns;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Try to set back the system default Locale
	 */
	public void finalizeRegistry() {
		// Call initRegistry first. Otherwise systemDefaultLocale is still null, and
		// Locale.setDefault(null) throws NullPointerException.
		Locale.setDefault(systemDefaultLocale);
	}

	/**
	 * Save the system default Locale and switch the JVM default to Locale.US
	 */
	public void initRegistry() {
		// save system default Locale to re-apply it to JVM after JAXR API
		// shutdown
		systemDefaultLocale = Locale.getDefault();
		// Locale.setDefault is JVM-wide and affects every thread, not only registry calls. It
		// stays in effect until finalizeRegistry.
		Locale.setDefault(Locale.US);

	}

}
